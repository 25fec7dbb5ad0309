/*
 * Holds the lazily built value sets of the IssuePriority enumerated type. The default set lives in
 * the volatile valueSet and is created once under the class lock by _valueSet; locale-specific
 * sets are created on demand by getLocaleSet and kept in the localeSets table. Every set comes
 * from initializeLocaleSet, which passes the factory method newIssuePriority, found by reflection,
 * and the IssuePriorityRB bundle name to instantiateSet.
 */
package wt.change2;

import java.util.Locale;

public abstract class _IssuePriority extends wt.fc.EnumeratedType {
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = new IssuePriority().getClass().getName();
    static final String CLASS_RESOURCE = "wt.change2.IssuePriorityRB";

    static java.util.Hashtable localeSets = new java.util.Hashtable();

    private static volatile wt.fc.EnumeratedType[] valueSet;


    static wt.fc.EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            synchronized (_IssuePriority.class) {
                try {
                    if (valueSet == null) {
                        valueSet = initializeLocaleSet(null);
                    }
                } catch (Throwable e) {
                    throw new ExceptionInInitializerError(e);
                }
            }
        }
        return valueSet;
    }

    public static IssuePriority newIssuePriority( int value )
    throws IllegalAccessException {
        wt.fc.EnumeratedType.validateFriendship(value);
        return new IssuePriority();
    }

    /**
     Return IssuePriority by name
    */
    public static IssuePriority toIssuePriority( String name )
    throws wt.util.WTInvalidParameterException  {
        return (IssuePriority)toEnumeratedType( name, _valueSet() );
    }


    /** access routine with default value
     * @return IssuePriority -the default IssuePriority
     */
    public static IssuePriority getIssuePriorityDefault()  {
        return (IssuePriority)defaultEnumeratedType(_valueSet());
    }


    /**
     * Hands out a fresh array on each call so callers cannot alter the cached default set;
     * _valueSet() runs before the arraycopy, so valueSet is already built when it is read
     * directly.
     */
    public static IssuePriority[] getIssuePrioritySet() {
      // return a copy of the cached set
        IssuePriority[] _tmp = new IssuePriority[_valueSet().length];
        System.arraycopy( valueSet, 0, _tmp, 0, valueSet.length);
        return _tmp;
    }

    public wt.fc.EnumeratedType[] getValueSet() {
        return getIssuePrioritySet();
    }

    protected wt.fc.EnumeratedType[] valueSet()  {
        return _valueSet();
    }


    protected wt.fc.EnumeratedType[] getLocaleSet(Locale locale)  {
        wt.fc.EnumeratedType[] _returnVal = null;
        if (localeSets == null) {
            localeSets = new java.util.Hashtable();
        } else {
            // Hashtable.get throws NullPointerException on a null key, so this path expects a
            // non-null locale; the default, locale-free set is reached through _valueSet instead.
            _returnVal = (wt.fc.EnumeratedType[])localeSets.get( locale);
            }
        if (_returnVal == null) {
            try {
                _returnVal = initializeLocaleSet(locale);
            }
            catch (Throwable MissingResourceException) {
                // Failures while building a locale set, checked or not, surface as an unchecked
                // RuntimeException carrying the cause.
                throw new RuntimeException(MissingResourceException);
            }
            localeSets.put( locale, _returnVal );
        }
        return _returnVal;
    }

    static wt.fc.EnumeratedType[] initializeLocaleSet(Locale aLoc)
    throws Throwable {
        return instantiateSet(
            IssuePriority.class.getMethod("newIssuePriority", int.class),
            CLASS_RESOURCE, aLoc );
    }

}
