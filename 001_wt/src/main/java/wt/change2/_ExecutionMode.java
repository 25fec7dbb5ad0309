/*
 * Builds and caches the value sets of the ExecutionMode enumerated type from the ExecutionModeRB
 * resource bundle. instantiateSet creates the members by calling newExecutionMode reflectively.
 * The locale-free set is created once, on first use, and kept in valueSet. Locale-specific sets
 * are created on demand and kept in localeSets. Lookup by descriptor, the default and set copies
 * all go through _valueSet.
 */
package wt.change2;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 *<br>Class Name:   _ExecutionMode
 *<br>Superclass:   wt.fc.EnumeratedType
 *<br>Is abstract:  true
 *
 */
public abstract class _ExecutionMode extends EnumeratedType
{
    static final long serialVersionUID = 1;
    //--------------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------------
    static final String RESOURCE = "wt.change2.change2Resource";
    /**
     * Computed by constructing an ExecutionMode, so initializing this class runs that subclass's
     * no-argument constructor.
     */
    static final String CLASSNAME = new ExecutionMode().getClass().getName();
    static final String CLASS_RESOURCE = "wt.change2.ExecutionModeRB";

    //--------------------------------------------------------------------------------
    // ENUMERATED TYPE FACTORY METHODS
    //--------------------------------------------------------------------------------
    static Hashtable localeSets = new Hashtable();
    private static volatile EnumeratedType valueSet[] = null;
    
    /**
     * The volatile check lets callers skip the lock once the set exists, and the recheck under the
     * class lock means only one thread builds it. A failure becomes ExceptionInInitializerError
     * and valueSet stays null for a retry.
     */
    static EnumeratedType[] _valueSet()
    {
        try
        {
            if (valueSet == null)
                synchronized(_ExecutionMode.class)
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
     * Reached reflectively through initializeLocaleSet's getMethod lookup; value is only passed to
     * validateFriendship.
     */
    public static ExecutionMode newExecutionMode(int value)
        throws java.lang.IllegalAccessException
    {
        validateFriendship(value);
        return new ExecutionMode();
    }
    
    public static ExecutionMode toExecutionMode(String descriptor)
        throws WTInvalidParameterException
    {
        return (ExecutionMode) toEnumeratedType(descriptor, _valueSet());
    }

    public static ExecutionMode getExecutionModeDefault()
    {
        return (ExecutionMode) defaultEnumeratedType(_valueSet());
    }

    public static ExecutionMode[] getExecutionModeSet()
    {
        // Evaluating _valueSet() for the length guarantees the field is populated before arraycopy
        // reads it; the caller gets a private copy.
        ExecutionMode array[] = new ExecutionMode[_valueSet().length];
        System.arraycopy(valueSet,0,array,0,valueSet.length);
        return array;
    }
    
    public EnumeratedType[] getValueSet()   {   return getExecutionModeSet();   }
    
    /**
     * Returns the shared array without copying, so it must be treated as read-only.
     */
    protected EnumeratedType[] valueSet()   {   return _valueSet();   }
    
    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType[] result = null;
        if (localeSets == null)
            localeSets = new Hashtable();
        else
            result = (EnumeratedType[]) localeSets.get(locale);
        // A miss builds the locale's set and caches it; Hashtable rejects null keys, so locale
        // must not be null.
        if (result == null)
        {
            try {
                result = initializeLocaleSet(locale);
            } catch(Throwable xxx) {
                throw new ExceptionInInitializerError(xxx);
            }
            localeSets.put(locale,result);
        }
        return result;
    }
    
    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        return instantiateSet(
            ExecutionMode.class.getMethod("newExecutionMode",new Class[] { Integer.TYPE }),
            CLASS_RESOURCE,
            locale);
    }
}
