package wt.esi;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.admin.DomainAdministered;
import wt.type.Typed;
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * The material of a part as an ERP system knows it, by number and name: a master, which its links (plant specific data,
 * documents) take as their end; released to the ERP system with its plant specific data.
 */
@GenAsPersistable(superClass = wt.fc.WTObject.class, interfaces = { DomainAdministered.class, Typed.class, Federatable.class, wt.vc.Mastered.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        properties = {
                @GeneratedProperty(name = "number", type = String.class),
                @GeneratedProperty(name = "name", type = String.class) })
public class ERPMaterial extends _ERPMaterial {

    static final long serialVersionUID = 1L;

    public static ERPMaterial newERPMaterial() throws WTException {
        return new ERPMaterial();
    }
}
