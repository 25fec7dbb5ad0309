// Stand-in for the platform's enumerated type of states of action items, whose values are the keys of the bundle wt.meeting.actionitem.ActionItemStatus"RB".
package wt.meeting.actionitem;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ActionItemStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.meeting.actionitem.ActionItemStatusRB";

    private static volatile EnumeratedType[] valueSet;

    public static ActionItemStatus newActionItemStatus(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new ActionItemStatus();
    }

    /** The values of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(ActionItemStatus.class.getMethod("newActionItemStatus", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new ActionItemStatus[0];
        } catch (Throwable e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            valueSet = localeSet(null);
        }
        return valueSet;
    }

    public static ActionItemStatus toActionItemStatus(String value) throws WTInvalidParameterException {
        return (ActionItemStatus) toEnumeratedType(value, _valueSet());
    }

    protected EnumeratedType[] valueSet() {
        return _valueSet();
    }

    public EnumeratedType[] getValueSet() {
        return _valueSet().clone();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return localeSet(locale);
    }
}
