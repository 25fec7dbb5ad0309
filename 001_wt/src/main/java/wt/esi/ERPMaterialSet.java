package wt.esi;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * The ERP materials of a part master, by number and name; tied to the master by an
 * ERPMaterialLink.
 */
@GenAsPersistable(superClass = wt.fc.WTObject.class, interfaces = { Federatable.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        properties = {
                @GeneratedProperty(name = "number", type = String.class),
                @GeneratedProperty(name = "name", type = String.class) })
public class ERPMaterialSet extends _ERPMaterialSet {

    static final long serialVersionUID = 1L;

    public static ERPMaterialSet newERPMaterialSet() throws WTException {
        return new ERPMaterialSet();
    }
}
