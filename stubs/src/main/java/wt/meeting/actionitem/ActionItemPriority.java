// Stand-in for the platform's enumerated type of priorities of action items, whose values are the keys of the bundle wt.meeting.actionitem.ActionItemPriority"RB".
package wt.meeting.actionitem;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ActionItemPriority extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.meeting.actionitem.ActionItemPriorityRB";

    private static volatile EnumeratedType[] valueSet;

    public static ActionItemPriority newActionItemPriority(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new ActionItemPriority();
    }

    /** The values of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(ActionItemPriority.class.getMethod("newActionItemPriority", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new ActionItemPriority[0];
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

    public static ActionItemPriority toActionItemPriority(String value) throws WTInvalidParameterException {
        return (ActionItemPriority) toEnumeratedType(value, _valueSet());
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
