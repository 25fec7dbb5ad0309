package wt.audit.eventinfo;

/**
 * Base of the event infos that are tied to an AuditRecord through the record and event
 * references kept by _AbstractEventInfo; each subclass displays its own fields.
 */
public abstract class AbstractEventInfo extends _AbstractEventInfo {
    static final long serialVersionUID = 1L;

    /**
     * The name of the audited object, from the record; null without a record.
     */
    public String getName() {
        return getRecord() == null ? null : getRecord().getTargetName();
    }

    /**
     * A display line built from a message of eventinfoResource with one argument.
     */
    protected static String displayLine(String key, Object value) {
        return wt.util.WTMessage.getLocalizedMessage(RESOURCE, key, new Object[] { value },
                wt.util.WTContext.getContext().getLocale());
    }
}
