/*
 * Declares the persistable abstract change analysis: a versionable change item that implements
 * ChangeAnalysisIfc and is open to extension. Its only own property is a required description of 1
 * to 4000 characters.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

/**
 * Abstract change analysis: the investigation or proposal that researches a change.
 */
@GenAsPersistable(
    superClass = VersionableChangeItem.class,
    interfaces = { ChangeAnalysisIfc.class },
    extendable = true,
    properties = {
        @GeneratedProperty(name = "description", type = String.class, supportedAPI = SupportedAPI.PUBLIC,
            constraints = @PropertyConstraints(lowerLimit = 1, upperLimit = 4000))
    }
)
public abstract class ChangeAnalysis extends _ChangeAnalysis {
    // Declared explicitly so Java serialization uses this value rather than one computed from the
    // class.
    static final long serialVersionUID = 1;
}
