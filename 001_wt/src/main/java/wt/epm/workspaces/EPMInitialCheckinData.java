/*
 * Persistent record tied to a new EPMDocument or WTPart in an EPM workspace, with an optional
 * target folder and an original number. The link to the new object is required and frozen and
 * cascades from it, and the unique index on its id allows at most one record per new object.
 * Records are made through the two static factories, which set the object by reference (with a
 * class check) or directly, and turn any veto into a WTException.
 */
package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;

import wt.fc.InvalidAttributeException;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.folder.Folder;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baselineable;

@GenAsPersistable(
    properties = {@GeneratedProperty(name = "originalNumber", type = String.class, javaDoc = "The original number of the document.", supportedAPI = SupportedAPI.PRIVATE, columnProperties = @ColumnProperties(persistent = true), accessors = @PropertyAccessors(setAccess = SetAccess.PUBLIC))},
    foreignKeys = {
        @GeneratedForeignKey(
            foreignKeyRole = @ForeignKeyRole(name = "newObject", type = Baselineable.class,
                                             constraints = @PropertyConstraints(required = true, changeable = Changeable.FROZEN),
                                             javaDoc = "New EPMDocument or WTPart in EPMWorkspace"),
            myRole = @MyRole(name = "data", cardinality = Cardinality.ONE, cascade = true),
            name = "NewObjectDataLink"),
        @GeneratedForeignKey(
            foreignKeyRole = @ForeignKeyRole(name = "targetFolder", type = Folder.class),
            myRole = @MyRole(name = "data", cardinality = Cardinality.ONE),
            name = "TargetFolderLink")},
    tableProperties = @TableProperties(compositeIndex1 = "+targetFolderReference.key.classname+targetFolderReference.key.id+thePersistInfo.theObjectIdentifier.id",
                                       compositeUnique1 = "+newObjectReference.key.id"), versions = 6384628929340192667L)
public class EPMInitialCheckinData extends _EPMInitialCheckinData {


    static final long serialVersionUID = 1L;


    // Adds no attribute checks of its own.
    public void checkAttributes() throws InvalidAttributeException {
    }

    // Runs the generated validation first, then accepts the reference only if its class equals or
    // extends one of EPMWorkspaceHelper.CLS_ALLOWED_IN_WORKSPACE; otherwise it vetoes with
    // resource key 136, passing the old and new reference, and leaves the field unchanged.
    @Override
    public void setNewObjectReference(ObjectReference objref) throws WTPropertyVetoException {
        newObjectReferenceValidate(objref);
        Class baseclass = objref.getReferencedClass();
        boolean isallowed = false;
        for (Class cls : EPMWorkspaceHelper.CLS_ALLOWED_IN_WORKSPACE) {
            if (cls.isAssignableFrom(baseclass)) {
                isallowed = true;
                break;
            }
        }
        if (!isallowed) {
            throw new WTPropertyVetoException("wt.epm.util.EPMResource", "136", new Object[] {},
                                                      new PropertyChangeEvent(this, "newObjectReference", newObjectReference, objref));
        } else {
            newObjectReference = objref;
        }
    }

    public EPMInitialCheckinData() {
        super();
    }

    // Factory taking a reference; a disallowed class surfaces as a WTException wrapping the veto.
    public static EPMInitialCheckinData newEPMInitialCheckinData(ObjectReference objRef) throws WTException {
        EPMInitialCheckinData epmInitialCheckinData = new EPMInitialCheckinData();
        epmInitialCheckinData.initialize(objRef);

        return epmInitialCheckinData;
    }

    protected void initialize(ObjectReference objRef) throws WTException {
        try {
            setNewObjectReference(objRef);
        } catch (WTPropertyVetoException vExp) {
            throw new WTException(vExp);
        }
    }

    // Factory taking the object itself; it goes through setNewObject rather than the class check
    // in setNewObjectReference.
    public static EPMInitialCheckinData newEPMInitialCheckinData(Baselineable objRef) throws WTException {
        EPMInitialCheckinData epmInitialCheckinData = new EPMInitialCheckinData();
        epmInitialCheckinData.initialize(objRef);
        return epmInitialCheckinData;
    }

    protected void initialize(Baselineable objRef) throws WTException {
        try {
            setNewObject(objRef);
        } catch (WTPropertyVetoException vExp) {
            throw new WTException(vExp);
        }
    }

    // No type or identity string is given for this record; both getters return null.
    @Override
    public String getType() {
        return null;
    }

    @Override
    public String getIdentity() {
        return null;
    }

    // Reads the fields in the order newObjectReference, targetFolderReference, thePersistInfo,
    // which must match the stream. The name's suffix matches the versions value in the annotation.
    boolean readVersion6384628929340192667L(ObjectInput input, long theVersion, boolean isImporting) throws IOException,
                                                                                                                              ClassNotFoundException {
        newObjectReference = (ObjectReference) input.readObject();
        targetFolderReference = (ObjectReference) input.readObject();
        thePersistInfo = (PersistInfo) input.readObject();
        return true;

    }
}
