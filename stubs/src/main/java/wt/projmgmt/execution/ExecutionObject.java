// Stand-in for the platform's executable project plan object (plan, activity, milestone) with its progress and dates.
package wt.projmgmt.execution;

import java.sql.Timestamp;

import wt.fc.Persistable;
import wt.projmgmt.admin.ProjectHealthStatus;

public interface ExecutionObject extends Persistable {

    Timestamp getDeadlineForDisplay();

    Timestamp getEstimatedFinishDate();

    int getPercentComplete();

    ProjectHealthStatus getHealthStatus();

    /** The name of the object's execution state. */
    String getExecutionState();
}
