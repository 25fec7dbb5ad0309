package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Logger;

import wt.audit.AuditRecord;
import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * A recorder writes the audit records of the events it is configured for: one record per event
 * target, single-object or for a whole collection. Its stream holds only its version.
 */
public abstract class AbstractAuditEventRecorder implements Externalizable {
    static final long serialVersionUID = 1L;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    protected static final Logger logger = LogR.getLogger("wt.audit.configaudit");

    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        readVersion(this, input, input.readLong(), false, false);
    }

    protected boolean readVersion(AbstractAuditEventRecorder thisObject, ObjectInput input, long version,
            boolean calledSuper, boolean skip) throws IOException, ClassNotFoundException {
        if (version != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(getClass().getName(), "Local class not compatible: stream classdesc externalizationVersionUID="
                    + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        return true;
    }

    /**
     * Records the event of one target object.
     */
    protected abstract AuditRecord persistEvent(KeyedEvent event) throws WTException;

    /**
     * Records the event for each target; a null collection means the event's own targets.
     */
    protected abstract WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection targets) throws WTException;
}
