package wt.enterprise;

import wt.events.KeyedEvent;

/**
 * An event of the enterprise service around a copy (PRE_COPY, POST_COPY, PRE_MULTI_COPY,
 * POST_MULTI_COPY); the target is the originals and their copies.
 */
public class EnterpriseServiceEvent extends KeyedEvent {

    static final long serialVersionUID = 1;

    public EnterpriseServiceEvent(String eventType, CopyObjectInfo[] copyObjectInfo) {
        super(eventType, copyObjectInfo);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(EnterpriseServiceEvent.class, eventType);
    }

    public CopyObjectInfo[] getCopyObjectInfo() {
        return (CopyObjectInfo[])getEventTarget();
    }

    /** The original of a single copy: the first one. */
    public RevisionControlled getOriginal() {
        return (RevisionControlled)getCopyObjectInfo()[0].getOriginal();
    }

    public RevisionControlled getCopy() {
        return (RevisionControlled)getCopyObjectInfo()[0].getCopy();
    }
}
