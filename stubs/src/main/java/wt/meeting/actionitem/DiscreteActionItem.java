// Stand-in for the platform's action item that stands on its own, with its owner, status, health, priority and due date.
package wt.meeting.actionitem;

import java.sql.Timestamp;

import wt.lifecycle.State;
import wt.org.WTPrincipalReference;
import wt.ownership.Ownership;

public class DiscreteActionItem extends ActionItem {

    private static final long serialVersionUID = 1L;

    private WTPrincipalReference creator;
    private Ownership ownership;
    private ActionItemStatus status;
    private String statusDescription;
    private ActionItemHealthStatus healthStatus;
    private ActionItemPriority priority;
    private int percentComplete;
    private Timestamp itemDueDate;
    private State lifeCycleState;
    private SourceOfActionItem source;

    public WTPrincipalReference getCreator() { return creator; }
    public void setCreator(WTPrincipalReference creator) { this.creator = creator; }
    public Ownership getOwnership() { return ownership; }
    public void setOwnership(Ownership ownership) { this.ownership = ownership; }
    public ActionItemStatus getStatus() { return status; }
    public void setStatus(ActionItemStatus status) { this.status = status; }
    public String getStatusDescription() { return statusDescription; }
    public void setStatusDescription(String statusDescription) { this.statusDescription = statusDescription; }
    public ActionItemHealthStatus getHealthStatus() { return healthStatus; }
    public void setHealthStatus(ActionItemHealthStatus healthStatus) { this.healthStatus = healthStatus; }
    public ActionItemPriority getPriority() { return priority; }
    public void setPriority(ActionItemPriority priority) { this.priority = priority; }
    public int getPercentComplete() { return percentComplete; }
    public void setPercentComplete(int percentComplete) { this.percentComplete = percentComplete; }
    public Timestamp getItemDueDate() { return itemDueDate; }
    public void setItemDueDate(Timestamp itemDueDate) { this.itemDueDate = itemDueDate; }
    public State getLifeCycleState() { return lifeCycleState; }
    public void setLifeCycleState(State lifeCycleState) { this.lifeCycleState = lifeCycleState; }
    public SourceOfActionItem getSource() { return source; }
    public void setSource(SourceOfActionItem source) { this.source = source; }
}
