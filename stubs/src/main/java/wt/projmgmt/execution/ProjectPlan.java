// Stand-in for the platform's plan of a project.
package wt.projmgmt.execution;

import java.sql.Timestamp;

import wt.fc.WTObject;
import wt.projmgmt.admin.ProjectHealthStatus;

public class ProjectPlan extends WTObject implements ExecutionObject {

    private static final long serialVersionUID = 1L;

    private Timestamp deadline;
    private Timestamp estimatedFinishDate;
    private int percentComplete;
    private long priority;
    private ProjectHealthStatus healthStatus;
    private String executionState;

    public Timestamp getDeadlineForDisplay() { return deadline; }
    public void setDeadline(Timestamp deadline) { this.deadline = deadline; }
    public Timestamp getEstimatedFinishDate() { return estimatedFinishDate; }
    public void setEstimatedFinishDate(Timestamp estimatedFinishDate) { this.estimatedFinishDate = estimatedFinishDate; }
    public int getPercentComplete() { return percentComplete; }
    public void setPercentComplete(int percentComplete) { this.percentComplete = percentComplete; }
    public long getPriority() { return priority; }
    public void setPriority(long priority) { this.priority = priority; }
    public ProjectHealthStatus getHealthStatus() { return healthStatus; }
    public void setHealthStatus(ProjectHealthStatus healthStatus) { this.healthStatus = healthStatus; }
    public String getExecutionState() { return executionState; }
    public void setExecutionState(String executionState) { this.executionState = executionState; }
}
