package wt.esi;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.admin.DomainAdministered;
import wt.type.Typed;
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * The data of an ERP material that is specific to one plant, by number and name; tied to its material by an ERPPartSpecificPlantDataLink.
 */
@GenAsPersistable(superClass = wt.fc.WTObject.class, interfaces = { DomainAdministered.class, Typed.class, Federatable.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        properties = {
                @GeneratedProperty(name = "number", type = String.class),
                @GeneratedProperty(name = "name", type = String.class) })
public class ERPPartSpecificPlantData extends _ERPPartSpecificPlantData {

    static final long serialVersionUID = 1L;

    public static ERPPartSpecificPlantData newERPPartSpecificPlantData() throws WTException {
        return new ERPPartSpecificPlantData();
    }
}
