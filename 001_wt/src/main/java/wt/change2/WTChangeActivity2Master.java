/*
 * Declares, through GenAsPersistable, a persistable master based on WTObject that also implements
 * OrganizationOwnedMaster and Federatable; its accessors come from _WTChangeActivity2Master. Name
 * and number are required and carry Changeable.VIA_OTHER_MEANS. Name may hold up to 256
 * characters, and number up to 32 in upper case. Series is left without constraints.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.StringCase;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import wt.fc.WTObject;
import wt.org.OrganizationOwnedMaster;
import wt.ufid.Federatable;

/**
 * Master of WTChangeActivity2 versions, holding their shared number, name and version series.
 */
@GenAsPersistable(
    superClass=WTObject.class,
    interfaces={OrganizationOwnedMaster.class, Federatable.class},
    properties={
        @GeneratedProperty(name="name", type=String.class,
            constraints=@PropertyConstraints(changeable=Changeable.VIA_OTHER_MEANS, required=true, upperLimit=256),
            supportedAPI=SupportedAPI.PUBLIC),
        @GeneratedProperty(name="number", type=String.class,
            constraints=@PropertyConstraints(changeable=Changeable.VIA_OTHER_MEANS, required=true, stringCase=StringCase.UPPER_CASE, upperLimit=32),
            supportedAPI=SupportedAPI.PUBLIC),
        @GeneratedProperty(name="series", type=String.class)
    }
)
public class WTChangeActivity2Master extends _WTChangeActivity2Master {
    // Fixed serialization version; changing it stops previously serialized instances from being
    // read.
    static final long serialVersionUID = 1;
}
