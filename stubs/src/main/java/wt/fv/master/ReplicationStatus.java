// Stand-in for the platform's status of a content replication (values in ReplicationStatusRB).
package wt.fv.master;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ReplicationStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ReplicationStatus toReplicationStatus(String value) throws WTInvalidParameterException {
        return (ReplicationStatus) toEnumeratedType(value, valueSetOf(ReplicationStatus.class, null));
    }
}
