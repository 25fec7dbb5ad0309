/*
 * Marks an access controlled object that carries a SecurityLabels value through a generated
 * property; StandardAccessControlManager reads it in getSecurityLabels and replaces it in
 * setSecurityLabels.
 */
package wt.access;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

/**
 * An access controlled object that carries security label values.
 */
@GenAsPersistable(properties = {
        @GeneratedProperty(name = "securityLabels", type = SecurityLabels.class, javaDoc = "The security label values of the object.") })
public interface SecurityLabeled extends AccessControlled {
    public SecurityLabels getSecurityLabels();

    public void setSecurityLabels(SecurityLabels securityLabels);
}
