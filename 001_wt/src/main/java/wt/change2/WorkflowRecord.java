/*
 * Persistable record that, per its annotations, points to a required workflow voting event audit,
 * a required primary business object and an optional parent WorkflowRecord, with a composite index
 * on each of those three references. It can only be built through newWorkflowRecord, because its
 * initializer is private. That factory places the record in a container and takes its domain from
 * that container's system domain. The annotations also add a phase name property and make the
 * record container-held and access-controlled by policy and ad hoc rules.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.access.AdHocControlled;
import wt.access.PolicyAccessControlled;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.workflow.engine.WfVotingEventAudit;

@GenAsPersistable(superClass = WTObject.class, interfaces = { WTContained.class, PolicyAccessControlled.class, AdHocControlled.class }, serializable = Serialization.EXTERNALIZABLE_BASIC, properties = { @GeneratedProperty(
        name = "phaseName",
        type = java.lang.String.class) }, foreignKeys = {
        @GeneratedForeignKey(
                foreignKeyRole = @ForeignKeyRole(
                        constraints = @PropertyConstraints(required = true),
                        columnProperties = @ColumnProperties(persistent = true),
                        type = WfVotingEventAudit.class,
                        name = "votingEventAudit",
                        cascade = false,
                        supportedAPI = SupportedAPI.PRIVATE,
                        javaDoc = "The voting event audit object that resulted in WorkflowRecord creation."),
                myRole = @MyRole(
                        name = "reviewVotingEventAudit",
                        cascade = false,
                        supportedAPI = SupportedAPI.PRIVATE)),
        @GeneratedForeignKey(
                foreignKeyRole = @ForeignKeyRole(
                        constraints = @PropertyConstraints(required = true),
                        columnProperties = @ColumnProperties(persistent = true),
                        type = Persistable.class,
                        referenceType = ObjectReference.class,
                        name = "primaryBusinessObject",
                        cascade = false,
                        supportedAPI = SupportedAPI.PUBLIC,
                        javaDoc = "Primary busieness object."),
                myRole = @MyRole(
                        name = "reviewVotingEventAudit",
                        cascade = false,
                        supportedAPI = SupportedAPI.PUBLIC)),
        @GeneratedForeignKey(
                foreignKeyRole = @ForeignKeyRole(
                        constraints = @PropertyConstraints(required = false),
                        columnProperties = @ColumnProperties(persistent = true),
                        type = WorkflowRecord.class,
                        name = "parentWorkflowRecord",
                        cascade = false,
                        supportedAPI = SupportedAPI.PUBLIC,
                        javaDoc = "The parent WorkflowRecord object."),
                myRole = @MyRole(
                        name = "reviewParentWorkflowRecord",
                        cascade = false,
                        supportedAPI = SupportedAPI.PUBLIC)) }, tableProperties = @TableProperties(compositeIndex1 = "primaryBusinessObjectReference.key.id",
        compositeIndex2 = "votingEventAuditReference.key.id",
        compositeIndex3 = "parentWorkflowRecordReference.key.id"))
public class WorkflowRecord extends _WorkflowRecord {
    // Serialization version of this class.
    static final long serialVersionUID = 1;

    // The container reference must not be null and must resolve to a WTContainer, since initialize
    // dereferences it and casts the result.
    public static WorkflowRecord newWorkflowRecord(WTContainerRef containerRef) throws WTException {
        WorkflowRecord workflowRecord = new WorkflowRecord();
        workflowRecord.initialize(containerRef);
        return workflowRecord;
    }

    private void initialize(WTContainerRef containerRef) throws WTException {
        // Base initialization runs before the container and domain are set.
        super.initialize();
        try {
            // A veto is rethrown as a WTException built from the veto's message text only.
            setContainerReference(containerRef);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e.getMessage());
        }
        // Resolves the reference to the container object; the domain is then taken from that
        // container's system domain, so the record's domain follows its container.
        WTContainer container = (WTContainer) containerRef.getObject();
        setDomainRef(container.getSystemDomainReference());
    }

}
