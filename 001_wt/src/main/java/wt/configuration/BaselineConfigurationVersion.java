/*
 * Creates named configurations. The class annotation declares the WTObject parent, the Baseline
 * interface, basic externalizable serialization and the generated "name" property that the factory
 * fills in. Callers get a new configuration through the static factory rather than the
 * constructor, so that a rejected name surfaces as a WTException.
 */
package wt.configuration;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

/**
 * A configuration: a baseline holding, for each master of a product structure, the one iteration
 * (a ConfigurationManageable) the configuration uses.
 */
@GenAsPersistable(superClass = wt.fc.WTObject.class, interfaces = { wt.vc.baseline.Baseline.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        properties = { @GeneratedProperty(name = "name", type = String.class) })
public class BaselineConfigurationVersion extends _BaselineConfigurationVersion {

    static final long serialVersionUID = 1L;

    // Builds the configuration in memory and sets its name; this method never saves it, so the
    // caller stores it.
    public static BaselineConfigurationVersion newBaselineConfigurationVersion(String name) throws WTException {
        BaselineConfigurationVersion configuration = new BaselineConfigurationVersion();
        try {
            configuration.setName(name);
        } catch (wt.util.WTPropertyVetoException e) {
            // A veto of the name by the property's checks is rethrown as WTException, so callers
            // handle a single checked type.
            throw new WTException(e);
        }
        return configuration;
    }
}
