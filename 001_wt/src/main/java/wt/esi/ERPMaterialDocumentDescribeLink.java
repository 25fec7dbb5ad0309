/*
 * Persistent link whose role A is an ERPMaterial and whose role B is a WTDocument iteration. The
 * annotation declares the roles, the Typed interface, basic externalizable serialization and the
 * table name.
 */
package wt.esi;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.util.WTException;

/**
 * An ERP material (describes) is described by a document iteration (describedBy).
 */
@GenAsBinaryLink(superClass = wt.fc.ObjectToObjectLink.class, interfaces = { wt.type.Typed.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        roleA = @GeneratedRole(name = "describes", type = ERPMaterial.class),
        roleB = @GeneratedRole(name = "describedBy", type = wt.doc.WTDocument.class),
        tableProperties = @TableProperties(tableName = "ERPMaterialDocumentDescribeLink"))
public class ERPMaterialDocumentDescribeLink extends _ERPMaterialDocumentDescribeLink {

    static final long serialVersionUID = 1L;

    public static ERPMaterialDocumentDescribeLink newERPMaterialDocumentDescribeLink(ERPMaterial describes, wt.doc.WTDocument describedBy) throws WTException {
        // The link starts with no ends; initialize sets them.
        ERPMaterialDocumentDescribeLink link = new ERPMaterialDocumentDescribeLink();
        // The material becomes role A and the document role B, so swapping the arguments would
        // swap the link's ends.
        link.initialize(describes, describedBy);
        return link;
    }
}
