/*
 * Enumerated type whose default-locale set is produced on first use by instantiateSet, which calls
 * newResolutionType through reflection with the ResolutionTypeRB resource bundle. That set is
 * published through a volatile field under double-checked locking. Conversion from a string, the
 * default value and the array copy all read it through _valueSet. Sets for other locales are built
 * lazily and cached per Locale in a Hashtable.
 */
package wt.conflict;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _ResolutionType extends EnumeratedType
{

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.conflict.conflictResource";
    /**
     * Builds a ResolutionType during class initialization only to take its runtime class name.
     */
    static final String CLASSNAME = (new ResolutionType()).getClass().getName();
    static final String CLASS_RESOURCE = "wt.conflict.ResolutionTypeRB";
    /**
     * Volatile so that double-checked locking hands other threads a fully built array.
     */
    private static volatile EnumeratedType valueSet[];
    static Hashtable localeSets = new Hashtable();

    public _ResolutionType()
    {
    }

    static EnumeratedType[] _valueSet()
    {
        if(valueSet == null)
        {
            synchronized(wt.conflict._ResolutionType.class)
            {
                // The second check under the lock keeps concurrent first callers from each
                // building a set.
                if(valueSet == null)
                    try
                    {
                        valueSet = initializeLocaleSet(null);
                    }
                    catch(Throwable throwable)
                    {
                        // valueSet remains null after a failure, so the build is attempted again
                        // on the next call.
                        throw new ExceptionInInitializerError(throwable);
                    }
            }
        }
        return valueSet;
    }

    public static ResolutionType newResolutionType(int friendship)
        throws IllegalAccessException
    {
        // Used reflectively by instantiateSet; validateFriendship lets the call proceed or throws
        // IllegalAccessException.
        validateFriendship(friendship);
        return new ResolutionType();
    }

    public static ResolutionType toResolutionType(String s)
        throws WTInvalidParameterException
    {
        // Matching uses the default-locale set only.
        return (ResolutionType)toEnumeratedType(s, _valueSet());
    }

    public static ResolutionType getResolutionTypeDefault()
    {
        return (ResolutionType)defaultEnumeratedType(_valueSet());
    }

    public static ResolutionType[] getResolutionTypeSet()
    {
        // _valueSet is called so the field is set before arraycopy reads it; returning a copy
        // protects the cached array.
        ResolutionType values[] = new ResolutionType[(wt.conflict._ResolutionType._valueSet()).length];
        System.arraycopy(valueSet, 0, values, 0, valueSet.length);
        return values;
    }

    public EnumeratedType[] getValueSet()
    {
        return getResolutionTypeSet();
    }

    protected EnumeratedType[] valueSet()
    {
        return _valueSet();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType types[] = null;
        if(localeSets == null)
            localeSets = new Hashtable();
        else
            types = (EnumeratedType[])localeSets.get(locale);
        if(types == null)
        {
            try
            {
                // A missing locale is built from ResolutionTypeRB for that locale.
                types = initializeLocaleSet(locale);
            }
            catch(Throwable e)
            {
                // Unlike its sibling types, a per-locale failure here surfaces as
                // ExceptionInInitializerError; nothing is cached, so the locale is retried.
                throw new ExceptionInInitializerError(e);
            }
            localeSets.put(locale, types);
        }
        return types;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        // Throws NoSuchMethodException if ResolutionType lacks a public newResolutionType(int).
        Method factoryMethod = ResolutionType.class.getMethod("newResolutionType", new Class[] {
            Integer.TYPE
        });
        return instantiateSet(factoryMethod, "wt.conflict.ResolutionTypeRB", locale);
    }

}
