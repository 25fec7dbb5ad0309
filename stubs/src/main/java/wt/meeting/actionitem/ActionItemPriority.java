// Stand-in for the platform's enumerated type of priorities of action items, whose values are the keys of the bundle wt.meeting.actionitem.ActionItemPriority"RB".
package wt.meeting.actionitem;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ActionItemPriority extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ActionItemPriority toActionItemPriority(String value) throws WTInvalidParameterException {
        return (ActionItemPriority) toEnumeratedType(value, valueSetOf(ActionItemPriority.class, null));
    }
}
