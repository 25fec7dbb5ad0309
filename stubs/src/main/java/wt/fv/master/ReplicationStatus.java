// Stand-in for the platform's status of a content replication (values in ReplicationStatusRB).
package wt.fv.master;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ReplicationStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ReplicationStatus newReplicationStatus(int friendship) throws IllegalAccessException {
        validateFriendship(friendship);
        return new ReplicationStatus();
    }

    public static ReplicationStatus toReplicationStatus(String value) throws WTInvalidParameterException {
        return (ReplicationStatus) toEnumeratedType(value, set(null));
    }

    private static EnumeratedType[] set(Locale locale) {
        try {
            Method factory = ReplicationStatus.class.getMethod("newReplicationStatus", int.class);
            return instantiateSet(factory, "wt.fv.master.ReplicationStatusRB", locale);
        } catch (Throwable e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected EnumeratedType[] valueSet() {
        return set(null);
    }

    public EnumeratedType[] getValueSet() {
        return set(null);
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return set(locale);
    }
}
