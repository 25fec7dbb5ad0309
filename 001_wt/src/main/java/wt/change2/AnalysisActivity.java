/*
 * Declares the persistable abstract analysis activity: a versionable change item that implements
 * AnalysisActivityIfc and is open to extension. It has a required description of 1 to 4000
 * characters and optional results of up to 4000 characters, with accessors coming from
 * _AnalysisActivity.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

/**
 * Abstract analysis activity: a piece of work that details a change analysis, with its results.
 */
@GenAsPersistable(
    superClass = VersionableChangeItem.class,
    interfaces = { AnalysisActivityIfc.class },
    extendable = true,
    properties = {
        @GeneratedProperty(name = "description", type = String.class, supportedAPI = SupportedAPI.PUBLIC,
            constraints = @PropertyConstraints(lowerLimit = 1, upperLimit = 4000)),
        @GeneratedProperty(name = "results", type = String.class, supportedAPI = SupportedAPI.PUBLIC,
            constraints = @PropertyConstraints(upperLimit = 4000))
    }
)
public abstract class AnalysisActivity extends _AnalysisActivity {
    // Declared explicitly so Java serialization uses this value rather than one computed from the
    // class.
    static final long serialVersionUID = 1;
}
