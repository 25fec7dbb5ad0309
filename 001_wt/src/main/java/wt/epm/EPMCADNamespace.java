package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * One row of the CAD namespace table: the CAD name a CAD document master holds in a namespace
 * context (a container, or a workspace). A CAD name is unique within its context.
 */
@GenAsPersistable(properties = {
        @GeneratedProperty(name = "CADName", type = String.class),
        @GeneratedProperty(name = "masterReference", type = ObjectReference.class),
        @GeneratedProperty(name = "contextReference", type = ObjectReference.class) },
        tableProperties = @TableProperties(tableName = "EPMCADNamespace",
                compositeUnique1 = "CADName+contextReference.key.id"))
public class EPMCADNamespace extends _EPMCADNamespace {
    static final long serialVersionUID = 1;

    public static EPMCADNamespace newEPMCADNamespace(ObjectReference master, ObjectReference context, String cadName)
            throws WTException {
        EPMCADNamespace namespace = new EPMCADNamespace();
        try {
            namespace.setMasterReference(master);
            namespace.setContextReference(context);
            namespace.setCADName(cadName);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return namespace;
    }

    /** The master the row names. */
    public EPMDocumentMaster getMaster_2() {
        return getMasterReference() == null ? null : (EPMDocumentMaster) getMasterReference().getObject();
    }
}
