/*
 * Declares the persistable abstract change activity: a versionable change item that implements
 * ChangeActivityIfc and is open to extension. Its description is required and holds 1 to 4000
 * characters, and executionMode takes an ExecutionMode. The reviewRequired and
 * populateAffectedObjects flags both start false.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

/**
 * Abstract change activity (change task): the work that carries out a change order on the affected objects.
 */
@GenAsPersistable(
    superClass = VersionableChangeItem.class,
    interfaces = { ChangeActivityIfc.class },
    extendable = true,
    properties = {
        @GeneratedProperty(name = "description", type = String.class, supportedAPI = SupportedAPI.PUBLIC,
            constraints = @PropertyConstraints(lowerLimit = 1, upperLimit = 4000)),
        @GeneratedProperty(name = "executionMode", type = ExecutionMode.class, supportedAPI = SupportedAPI.PUBLIC),
        @GeneratedProperty(name = "reviewRequired", type = boolean.class, initialValue = "false"),
        @GeneratedProperty(name = "populateAffectedObjects", type = boolean.class, initialValue = "false")
    }
)
public abstract class ChangeActivity2 extends _ChangeActivity2 {
    // Declared explicitly so Java serialization uses this value rather than one computed from the
    // class.
    static final long serialVersionUID = 1;
}
