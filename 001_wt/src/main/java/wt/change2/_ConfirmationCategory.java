/*
 * Supplies the ConfirmationCategory enumerated type with lazily built, cached value sets. The set
 * that ignores locale is built once by initializeLocaleSet(null) and held in the volatile valueSet
 * field. Per-locale sets are built on first request and cached in localeSets. Both paths hand
 * instantiateSet a reflective handle to newConfirmationCategory and the ConfirmationCategoryRB
 * bundle name, so lookup by descriptor, the default and the set copies all read the same cached
 * array.
 */
package wt.change2;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 *<br>Class Name:   _ConfirmationCategory
 *<br>Superclass:   wt.fc.EnumeratedType
 *<br>Is abstract:  true
 *
 */
public abstract class _ConfirmationCategory extends EnumeratedType
{
    static final long serialVersionUID = 1;
    //--------------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------------
    static final String RESOURCE = "wt.change2.change2Resource";
    /**
     * Computed by constructing a ConfirmationCategory, so initializing this class runs that
     * subclass's no-argument constructor.
     */
    static final String CLASSNAME = new ConfirmationCategory().getClass().getName();
    static final String CLASS_RESOURCE = "wt.change2.ConfirmationCategoryRB";

    //--------------------------------------------------------------------------------
    // ENUMERATED TYPE FACTORY METHODS
    //--------------------------------------------------------------------------------
    static Hashtable localeSets = new Hashtable();
    private static volatile EnumeratedType valueSet[] = null;
    
    /**
     * Double-checked locking: the volatile read skips the lock once the set exists, and the second
     * check inside the lock stops two threads from both building it. Any failure is rethrown as
     * ExceptionInInitializerError and leaves valueSet null, so the next call tries again.
     */
    static EnumeratedType[] _valueSet()
    {
        try
        {
            if (valueSet == null)
                synchronized(_ConfirmationCategory.class)
                {
                    if (valueSet == null)
                        valueSet = initializeLocaleSet(null);
                }
        }
        catch(Throwable xxx)
        {
            throw new ExceptionInInitializerError(xxx);
        }
        return valueSet;
    }
    
    /**
     * Invoked reflectively through the Method that initializeLocaleSet looks up; value reaches
     * only validateFriendship, and the instance is built without it.
     */
    public static ConfirmationCategory newConfirmationCategory(int value)
        throws java.lang.IllegalAccessException
    {
        validateFriendship(value);
        return new ConfirmationCategory();
    }
    
    public static ConfirmationCategory toConfirmationCategory(String descriptor)
        throws WTInvalidParameterException
    {
        return (ConfirmationCategory) toEnumeratedType(descriptor, _valueSet());
    }

    public static ConfirmationCategory getConfirmationCategoryDefault()
    {
        return (ConfirmationCategory) defaultEnumeratedType(_valueSet());
    }

    public static ConfirmationCategory[] getConfirmationCategorySet()
    {
        // The _valueSet() call in the length expression runs before arraycopy reads the valueSet
        // field directly, so the field is set by then; returning a copy keeps callers from
        // changing the shared array.
        ConfirmationCategory array[] = new ConfirmationCategory[_valueSet().length];
        System.arraycopy(valueSet,0,array,0,valueSet.length);
        return array;
    }
    
    public EnumeratedType[] getValueSet()   {   return getConfirmationCategorySet();   }
    
    /**
     * Unlike getValueSet, this returns the shared cached array itself, so callers must not modify
     * it.
     */
    protected EnumeratedType[] valueSet()   {   return _valueSet();   }
    
    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType[] result = null;
        if (localeSets == null)
            localeSets = new Hashtable();
        else
            result = (EnumeratedType[]) localeSets.get(locale);
        // On a miss the set is built and stored under its locale; Hashtable takes no null key, so
        // locale must not be null here.
        if (result == null)
        {
            try {
                result = initializeLocaleSet(locale);
            } catch(Throwable xxx) { throw new ExceptionInInitializerError(xxx); }
            localeSets.put(locale,result);
        }
        return result;
    }
    
    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        return instantiateSet(
            ConfirmationCategory.class.getMethod("newConfirmationCategory",new Class[] { Integer.TYPE }),
            CLASS_RESOURCE,
            locale);
    }
}
