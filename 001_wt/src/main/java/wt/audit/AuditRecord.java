/*
 * Defines a persistable audit record class entirely through the @GenAsPersistable annotation,
 * which names WTObject as the superclass, DomainAdministered as an interface, and every record
 * property with its type, while the Java body adds only a serial version and a factory. The
 * properties pair identifiers with readable values: ObjectIdentifier for the user, both
 * containers, the target and its master, and an ObjectReference to the target, next to display
 * strings for names, paths, type and state, plus long-valued type and version branch IDs. Only
 * transactionDescription and folderPath declare an upper limit, 4000, in their constraints.
 */
package wt.audit;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import java.sql.Timestamp;

import wt.admin.DomainAdministered;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * One audited event on one object: who did what, when, from where, and the object's identity,
 * location and state at that time, as its event notification delegate gathered them.
 */
@GenAsPersistable(superClass = WTObject.class, interfaces = { DomainAdministered.class }, properties = {
        @GeneratedProperty(name = "eventKey", type = String.class, javaDoc = "Key of the audited event."),
        @GeneratedProperty(name = "eventLabel", type = String.class, javaDoc = "Display name of the event."),
        @GeneratedProperty(name = "eventTime", type = Timestamp.class, javaDoc = "When the event happened."),
        @GeneratedProperty(name = "IPAddress", type = String.class, javaDoc = "Address of the user's client."),
        @GeneratedProperty(name = "userID", type = ObjectIdentifier.class, javaDoc = "The user who caused the event."),
        @GeneratedProperty(name = "userName", type = String.class, javaDoc = "Name of the user."),
        @GeneratedProperty(name = "userOrgName", type = String.class, javaDoc = "Organization of the user."),
        @GeneratedProperty(name = "transactionDescription", type = String.class, javaDoc = "Description of the transaction.",
                constraints = @PropertyConstraints(upperLimit = 4000)),
        @GeneratedProperty(name = "appContainerID", type = ObjectIdentifier.class, javaDoc = "Application container of the target."),
        @GeneratedProperty(name = "appContainerName", type = String.class, javaDoc = "Name of that container."),
        @GeneratedProperty(name = "appContainerTypeBranchID", type = long.class, javaDoc = "Type branch of that container."),
        @GeneratedProperty(name = "orgContainerID", type = ObjectIdentifier.class, javaDoc = "Organization container of the target."),
        @GeneratedProperty(name = "orgContainerName", type = String.class, javaDoc = "Name of that container."),
        @GeneratedProperty(name = "domainPath", type = String.class, javaDoc = "Domain path of the target."),
        @GeneratedProperty(name = "folderPath", type = String.class, javaDoc = "Folder path of the target.",
                constraints = @PropertyConstraints(upperLimit = 4000)),
        @GeneratedProperty(name = "lifecycleState", type = String.class, javaDoc = "Display name of the target's state."),
        @GeneratedProperty(name = "targetReference", type = ObjectReference.class, javaDoc = "The audited object."),
        @GeneratedProperty(name = "targetID", type = ObjectIdentifier.class, javaDoc = "Identifier of the audited object."),
        @GeneratedProperty(name = "masterID", type = ObjectIdentifier.class, javaDoc = "Identifier of the target's master."),
        @GeneratedProperty(name = "branchID", type = long.class, javaDoc = "Version branch of the target."),
        @GeneratedProperty(name = "workingBranchID", type = long.class, javaDoc = "Working copy branch of the target."),
        @GeneratedProperty(name = "versionID", type = String.class, javaDoc = "Version identifier of the target."),
        @GeneratedProperty(name = "targetIdentity", type = String.class, javaDoc = "Display identity of the target."),
        @GeneratedProperty(name = "targetName", type = String.class, javaDoc = "Name of the target."),
        @GeneratedProperty(name = "targetNumber", type = String.class, javaDoc = "Number of the target."),
        @GeneratedProperty(name = "targetType", type = String.class, javaDoc = "Display type of the target."),
        @GeneratedProperty(name = "targetTypeBranchID", type = long.class, javaDoc = "Type branch of the target."),
        @GeneratedProperty(name = "targetSecurityLabels", type = String.class, javaDoc = "Security labels of the target.") })
public class AuditRecord extends _AuditRecord {
    // Fixed serial version for serialized records. Changing it makes instances serialized under
    // the old value fail to deserialize.
    static final long serialVersionUID = 1L;

    // Factory for a new record. It builds the instance and runs initialize before handing it back,
    // and it stores nothing, so any persisting is left to the caller. A failure during creation
    // reaches the caller as WTException.
    public static AuditRecord newAuditRecord() throws WTException {
        AuditRecord record = new AuditRecord();
        // Initialize has to run before the record leaves the factory. Without this step the caller
        // would get an object that never went through that setup.
        record.initialize();
        // This method sets none of the annotated properties on the returned record.
        return record;
    }
}
