// Stand-in for the platform's container whose members are managed through a container team, with its start and state.
package wt.inf.team;

import java.sql.Timestamp;

public interface ContainerTeamManaged {

    Timestamp getActualStart();

    /** The name of the container's state. */
    String getCtmState();
}
