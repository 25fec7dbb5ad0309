/*
 * Enumerated type whose default-locale value set is built lazily through reflection on the public
 * newMesgCategory factory and the MesgCategoryRB resource bundle. It then caches the set in a
 * volatile field guarded by double-checked locking. String lookup, the default value and the set
 * copy all go through _valueSet, so the first such call triggers the build. Sets for other locales
 * are built on demand and kept in a Hashtable keyed by Locale.
 */
package wt.conflict;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _MesgCategory extends EnumeratedType
{

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.conflict.conflictResource";
    /**
     * Instantiates MesgCategory during class initialization just to read its runtime class name.
     */
    static final String CLASSNAME = (new MesgCategory()).getClass().getName();
    static final String CLASS_RESOURCE = "wt.conflict.MesgCategoryRB";
    /**
     * Volatile so the double-checked locking in _valueSet publishes a fully built array.
     */
    private static volatile EnumeratedType valueSet[];
    static Hashtable localeSets = new Hashtable();

    public _MesgCategory()
    {
    }

    static EnumeratedType[] _valueSet()
    {
        if(valueSet == null)
        {
            synchronized(wt.conflict._MesgCategory.class)
            {
                // Second null check inside the lock stops two threads from building the set twice.
                if(valueSet == null)
                    try
                    {
                        valueSet = initializeLocaleSet(null);
                    }
                    catch(Throwable throwable)
                    {
                        // A failed build leaves valueSet null, so a later call tries again.
                        throw new ExceptionInInitializerError(throwable);
                    }
            }
        }
        return valueSet;
    }

    public static MesgCategory newMesgCategory(int friendship)
        throws IllegalAccessException
    {
        // Reflection in instantiateSet calls this factory; validateFriendship decides whether the
        // call may go ahead or throws IllegalAccessException.
        validateFriendship(friendship);
        return new MesgCategory();
    }

    public static MesgCategory toMesgCategory(String s)
        throws WTInvalidParameterException
    {
        // The string is matched only against the default-locale set.
        return (MesgCategory)toEnumeratedType(s, _valueSet());
    }

    public static MesgCategory getMesgCategoryDefault()
    {
        return (MesgCategory)defaultEnumeratedType(_valueSet());
    }

    public static MesgCategory[] getMesgCategorySet()
    {
        // Calling _valueSet first guarantees the field is initialized before arraycopy reads it
        // directly; the copy keeps callers from altering the cached array.
        MesgCategory values[] = new MesgCategory[(wt.conflict._MesgCategory._valueSet()).length];
        System.arraycopy(valueSet, 0, values, 0, valueSet.length);
        return values;
    }

    public EnumeratedType[] getValueSet()
    {
        return getMesgCategorySet();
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
                // A locale not in the cache is built from the resource bundle for that locale.
                types = initializeLocaleSet(locale);
            }
            catch(Throwable e)
            {
                // On failure nothing is cached, so the next call for that locale tries again.
                throw new RuntimeException(e);
            }
            localeSets.put(locale, types);
        }
        return types;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        // Throws NoSuchMethodException if the subclass lacks a public newMesgCategory(int).
        Method factoryMethod = MesgCategory.class.getMethod("newMesgCategory", new Class[] {
            Integer.TYPE
        });
        return instantiateSet(factoryMethod, "wt.conflict.MesgCategoryRB", locale);
    }

}
