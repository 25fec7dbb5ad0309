package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.epm.EPMDocument;
import wt.epm.familytable.EPMFamilyTable;
import wt.fc.ObjectToObjectLink;

/**
 * Places a CAD document (role A) in a family table (role B, "containedIn"): the document is the
 * generic or an instance of that table. The cells of the table's row hang on this link.
 */
@GenAsBinaryLink(superClass = ObjectToObjectLink.class,
        properties = { @GeneratedProperty(name = "verifyStatus", type = int.class, initialValue = "0",
                javaDoc = "whether the instance was verified against its generic; 3 marks it unverified") },
        roleA = @GeneratedRole(name = "member", type = EPMDocument.class, cardinality = Cardinality.ONE_TO_MANY),
        roleB = @GeneratedRole(name = "containedIn", type = EPMFamilyTable.class, owner = false,
                cardinality = Cardinality.ZERO_TO_ONE),
        tableProperties = @TableProperties(tableName = "EPMContainedIn", compositeIndex1 = "+roleBObjectRef.key.id",
                compositeIndex2 = "+roleAObjectRef.key.id"))
public class EPMContainedIn extends _EPMContainedIn {
    static final long serialVersionUID = 1;
}
