// Stand-in for the platform's base class of effectivity statements: a range of one kind for a target, in a context, with the change audit text it was set by.
package wt.eff;

import wt.eff.format.EffType;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;

public abstract class Eff extends WTObject implements EffRecord, Federatable {

    private static final long serialVersionUID = 1L;

    private final EffType effType;
    private String range;
    private ObjectReference targetReference;
    private ObjectReference effContextReference;
    private String changeAudit;
    private String administrativeLock;
    private FederatableInfo federatableInfo;

    protected Eff(EffType effType) {
        this.effType = effType;
    }

    public EffType getEffType() { return effType; }

    public String getRange() { return range; }

    public void setRange(String range) { this.range = range; }

    public ObjectReference getTargetReference() { return targetReference; }

    /** The version the statement is for. */
    public EffManagedVersion getTarget() { return targetReference == null ? null : (EffManagedVersion) targetReference.getObject(); }

    public void setTargetReference(ObjectReference targetReference) { this.targetReference = targetReference; }

    public ObjectReference getEffContextReference() { return effContextReference; }

    public void setEffContextReference(ObjectReference effContextReference) { this.effContextReference = effContextReference; }

    public String getChangeAudit() { return changeAudit; }

    public void setChangeAudit(String changeAudit) { this.changeAudit = changeAudit; }

    /** Null while the statement is not locked by an administrative lock. */
    public String getAdministrativeLock() { return administrativeLock; }

    public FederatableInfo getFederatableInfo() { return federatableInfo; }

    public void setFederatableInfo(FederatableInfo federatableInfo) { this.federatableInfo = federatableInfo; }
}
