// Stand-in for the platform's enumerated type of health states of action items, whose values are the keys of the bundle wt.meeting.actionitem.ActionItemHealthStatus"RB".
package wt.meeting.actionitem;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ActionItemHealthStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ActionItemHealthStatus toActionItemHealthStatus(String value) throws WTInvalidParameterException {
        return (ActionItemHealthStatus) toEnumeratedType(value, valueSetOf(ActionItemHealthStatus.class, null));
    }
}
