// Stand-in for the platform's enumerated type of states of action items, whose values are the keys of the bundle wt.meeting.actionitem.ActionItemStatus"RB".
package wt.meeting.actionitem;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ActionItemStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ActionItemStatus toActionItemStatus(String value) throws WTInvalidParameterException {
        return (ActionItemStatus) toEnumeratedType(value, valueSetOf(ActionItemStatus.class, null));
    }
}
