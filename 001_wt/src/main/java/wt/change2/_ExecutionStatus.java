/*
 * Builds and caches the value sets of the ExecutionStatus enumerated type from the
 * ExecutionStatusRB resource bundle. Members are made by instantiateSet, which calls
 * newExecutionStatus through reflection. The set without a locale is built on first use and held
 * in valueSet. Each locale's set is built when first asked for and held in localeSets. Descriptor
 * lookup, the default and set copies all start from _valueSet.
 */
package wt.change2;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 *<br>Class Name:   _ExecutionStatus
 *<br>Superclass:   wt.fc.EnumeratedType
 *<br>Is abstract:  true
 *
 */
public abstract class _ExecutionStatus extends EnumeratedType
{
    static final long serialVersionUID = 1;
    //--------------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------------
    static final String RESOURCE = "wt.change2.change2Resource";
    /**
     * Computed by constructing an ExecutionStatus, so initializing this class runs that subclass's
     * no-argument constructor.
     */
    static final String CLASSNAME = new ExecutionStatus().getClass().getName();
    static final String CLASS_RESOURCE = "wt.change2.ExecutionStatusRB";

    //--------------------------------------------------------------------------------
    // ENUMERATED TYPE FACTORY METHODS
    //--------------------------------------------------------------------------------
    static Hashtable localeSets = new Hashtable();
    private static volatile EnumeratedType valueSet[] = null;
    
    /**
     * The first volatile check avoids the lock after initialization, and the check inside the lock
     * stops a second build. Errors are wrapped in ExceptionInInitializerError, and with valueSet
     * still null a later call retries.
     */
    static EnumeratedType[] _valueSet()
    {
        try
        {
            if (valueSet == null)
                synchronized(_ExecutionStatus.class)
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
     * Called through reflection from instantiateSet; value only goes to validateFriendship and
     * does not reach the new instance.
     */
    public static ExecutionStatus newExecutionStatus(int value)
        throws java.lang.IllegalAccessException
    {
        validateFriendship(value);
        return new ExecutionStatus();
    }
    
    public static ExecutionStatus toExecutionStatus(String descriptor)
        throws WTInvalidParameterException
    {
        return (ExecutionStatus) toEnumeratedType(descriptor, _valueSet());
    }

    public static ExecutionStatus getExecutionStatusDefault()
    {
        return (ExecutionStatus) defaultEnumeratedType(_valueSet());
    }

    public static ExecutionStatus[] getExecutionStatusSet()
    {
        // The _valueSet() call in the length expression fills the field before arraycopy reads it
        // directly; callers get a copy, not the cache.
        ExecutionStatus array[] = new ExecutionStatus[_valueSet().length];
        System.arraycopy(valueSet,0,array,0,valueSet.length);
        return array;
    }
    
    public EnumeratedType[] getValueSet()   {   return getExecutionStatusSet();   }
    
    /**
     * Hands out the cached array itself, so callers must not change it.
     */
    protected EnumeratedType[] valueSet()   {   return _valueSet();   }
    
    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType[] result = null;
        if (localeSets == null)
            localeSets = new Hashtable();
        else
            result = (EnumeratedType[]) localeSets.get(locale);
        // When nothing is cached, the set for this locale is built and stored; Hashtable forbids
        // null keys, so locale must not be null.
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
            ExecutionStatus.class.getMethod("newExecutionStatus",new Class[] { Integer.TYPE }),
            CLASS_RESOURCE,
            locale);
    }
}
