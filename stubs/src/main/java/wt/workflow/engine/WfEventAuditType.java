// Stand-in for the platform's enumerated type of audited workflow event types, whose values are the keys of the bundle wt.workflow.engine.WfEventAuditType"RB".
package wt.workflow.engine;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class WfEventAuditType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static WfEventAuditType toWfEventAuditType(String value) throws WTInvalidParameterException {
        return (WfEventAuditType) toEnumeratedType(value, valueSetOf(WfEventAuditType.class, null));
    }
}
