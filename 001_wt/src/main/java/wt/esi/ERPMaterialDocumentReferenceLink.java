/*
 * Persistent link whose role A is an ERPMaterial and whose role B is a WTDocumentMaster. Here the
 * material is the referencing end, unlike the describe link, where the material is the described
 * end.
 */
package wt.esi;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.util.WTException;

/**
 * An ERP material (referencedBy) refers to a document master (references).
 */
@GenAsBinaryLink(superClass = wt.fc.ObjectToObjectLink.class, interfaces = { wt.type.Typed.class },
        serializable = Serialization.EXTERNALIZABLE_BASIC,
        roleA = @GeneratedRole(name = "referencedBy", type = ERPMaterial.class),
        roleB = @GeneratedRole(name = "references", type = wt.doc.WTDocumentMaster.class),
        tableProperties = @TableProperties(tableName = "ERPMaterialDocumentReferenceLink"))
public class ERPMaterialDocumentReferenceLink extends _ERPMaterialDocumentReferenceLink {

    static final long serialVersionUID = 1L;

    public static ERPMaterialDocumentReferenceLink newERPMaterialDocumentReferenceLink(ERPMaterial referencedBy, wt.doc.WTDocumentMaster references) throws WTException {
        ERPMaterialDocumentReferenceLink link = new ERPMaterialDocumentReferenceLink();
        // referencedBy, the material, fills role A and the document master fills role B, matching
        // the argument order of the factory.
        link.initialize(referencedBy, references);
        return link;
    }
}
