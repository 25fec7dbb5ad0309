// Stand-in for the platform's enumerated type of audited workflow event types, whose values are the keys of the bundle wt.workflow.engine.WfEventAuditType"RB".
package wt.workflow.engine;

import java.util.Locale;
import java.util.MissingResourceException;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class WfEventAuditType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_RESOURCE = "wt.workflow.engine.WfEventAuditTypeRB";

    private static volatile EnumeratedType[] valueSet;

    public static WfEventAuditType newWfEventAuditType(int check) throws IllegalAccessException {
        validateFriendship(check);
        return new WfEventAuditType();
    }

    /** The values of the bundle; none when no bundle ships. */
    static EnumeratedType[] localeSet(Locale locale) {
        try {
            return instantiateSet(WfEventAuditType.class.getMethod("newWfEventAuditType", int.class), CLASS_RESOURCE, locale);
        } catch (MissingResourceException e) {
            return new WfEventAuditType[0];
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

    public static WfEventAuditType toWfEventAuditType(String value) throws WTInvalidParameterException {
        return (WfEventAuditType) toEnumeratedType(value, _valueSet());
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
