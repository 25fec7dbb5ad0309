// Stand-in for the platform's event of a user session starting or ending, with the number of sessions open.
package wt.session;

import wt.events.KeyedEvent;
import wt.org.WTPrincipalReference;

public class SessionUserAuditEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final int concurrency;

    public SessionUserAuditEvent(String event, WTPrincipalReference principal, int concurrency) {
        super(event, principal);
        this.concurrency = concurrency;
    }

    public String getEvent() {
        return getEventType();
    }

    public WTPrincipalReference getPrincipalReference() {
        return (WTPrincipalReference) getEventTarget();
    }

    public int getConcurrency() {
        return concurrency;
    }
}
