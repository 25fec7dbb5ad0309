/*
 * Enumerated type whose default-locale values come from reflectively calling the public
 * newMessageType factory against the MessageTypeRB resource bundle. They are built once on first
 * use under double-checked locking and held in a volatile field. toMessageType,
 * getMessageTypeDefault and getMessageTypeSet all obtain that set through _valueSet. Per-locale
 * sets are built when first asked for and cached in a Hashtable keyed by Locale.
 */
package wt.conflict;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _MessageType extends EnumeratedType
{

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.conflict.conflictResource";
    /**
     * Creates a MessageType instance at class initialization only to record its runtime class
     * name.
     */
    static final String CLASSNAME = (new MessageType()).getClass().getName();
    static final String CLASS_RESOURCE = "wt.conflict.MessageTypeRB";
    /**
     * Volatile so other threads see the array only once it is fully built.
     */
    private static volatile EnumeratedType valueSet[];
    static Hashtable localeSets = new Hashtable();

    public _MessageType()
    {
    }

    static EnumeratedType[] _valueSet()
    {
        if(valueSet == null)
        {
            synchronized(wt.conflict._MessageType.class)
            {
                // Rechecked under the class lock so only one thread runs the build.
                if(valueSet == null)
                    try
                    {
                        valueSet = initializeLocaleSet(null);
                    }
                    catch(Throwable throwable)
                    {
                        // The failure is wrapped, and valueSet stays null, so the next call
                        // retries.
                        throw new ExceptionInInitializerError(throwable);
                    }
            }
        }
        return valueSet;
    }

    public static MessageType newMessageType(int friendship)
        throws IllegalAccessException
    {
        // instantiateSet reaches this through reflection; validateFriendship either allows the
        // call or throws IllegalAccessException.
        validateFriendship(friendship);
        return new MessageType();
    }

    public static MessageType toMessageType(String s)
        throws WTInvalidParameterException
    {
        // Lookup always runs against the default-locale set, whatever the locale.
        return (MessageType)toEnumeratedType(s, _valueSet());
    }

    public static MessageType getMessageTypeDefault()
    {
        return (MessageType)defaultEnumeratedType(_valueSet());
    }

    public static MessageType[] getMessageTypeSet()
    {
        // _valueSet runs first so valueSet is non-null when arraycopy reads the field; callers get
        // a copy, not the cached array.
        MessageType values[] = new MessageType[(wt.conflict._MessageType._valueSet()).length];
        System.arraycopy(valueSet, 0, values, 0, valueSet.length);
        return values;
    }

    public EnumeratedType[] getValueSet()
    {
        return getMessageTypeSet();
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
                // Built from MessageTypeRB for the requested locale when the cache has none.
                types = initializeLocaleSet(locale);
            }
            catch(Throwable e)
            {
                // A failed build is not cached, so the same locale is retried on the next call.
                throw new RuntimeException(e);
            }
            localeSets.put(locale, types);
        }
        return types;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        // Throws NoSuchMethodException if MessageType lacks a public newMessageType(int).
        Method factoryMethod = MessageType.class.getMethod("newMessageType", new Class[] {
            Integer.TYPE
        });
        return instantiateSet(factoryMethod, "wt.conflict.MessageTypeRB", locale);
    }

}
