/*
 * Persisted link, stored in table ERPMaterialLink, that ties one part master (role A) to one ERP
 * material set (role B); callers build it through the static factory below.
 */
package wt.esi;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.util.WTException;

/**
 * Ties a part master (erpVersioned) to its set of ERP materials (erpMaterials).
 */
@GenAsBinaryLink(superClass = wt.fc.ObjectToObjectLink.class, interfaces = { wt.type.Typed.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        roleA = @GeneratedRole(name = "erpVersioned", type = wt.part.WTPartMaster.class),
        roleB = @GeneratedRole(name = "erpMaterials", type = ERPMaterialSet.class),
        tableProperties = @TableProperties(tableName = "ERPMaterialLink"))
public class ERPMaterialLink extends _ERPMaterialLink {

    static final long serialVersionUID = 1L;

    public static ERPMaterialLink newERPMaterialLink(wt.part.WTPartMaster erpVersioned, ERPMaterialSet erpMaterials) throws WTException {
        ERPMaterialLink link = new ERPMaterialLink();
        // initialize fills both roles before the link is handed back; a WTException it raises
        // reaches the caller, and then no link is returned.
        link.initialize(erpVersioned, erpMaterials);
        return link;
    }
}
