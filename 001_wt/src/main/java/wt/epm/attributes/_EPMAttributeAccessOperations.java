/*
 * Holds the shared machinery for the EPMAttributeAccessOperations enumerated type. The English
 * value set is built once, lazily, and localized sets are built on demand and cached per locale.
 * Both paths go through initializeLocaleSet, which passes the reflected factory
 * newEPMAttributeAccessOperations(int) and the CLASS_RESOURCE bundle name to instantiateSet.
 * Lookup by name, the default value and the full set all read the lazily built English set.
 */
package wt.epm.attributes;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.type.DefaultAttributeAccessOperations;
import wt.util.WTInvalidParameterException;

public abstract class _EPMAttributeAccessOperations extends DefaultAttributeAccessOperations {
    static final long serialVersionUID = 1L;

    static final String RESOURCE =
        "wt.epm.attributes.attributesResource";
    static final String CLASSNAME =
        new EPMAttributeAccessOperations().getClass().getName();

    static final String CLASS_RESOURCE =
        "wt.epm.attributes.EPMAttributeAccessOperationsRB";

    static Hashtable localeSets = new Hashtable();
    /**
     * Volatile so that an array assigned inside the synchronized block in _valueSet is seen
     * complete by threads that read it without taking the lock.
     */
    private  static volatile EnumeratedType[] valueSet = null;

    static EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            synchronized (_EPMAttributeAccessOperations.class){
                try {
                    // Checked again under the lock because another thread may have built the set
                    // while this one waited; without this check initializeLocaleSet would run
                    // twice.
                    if (valueSet == null)
                        valueSet = initializeLocaleSet(null);
                } catch (Throwable e) {
                    throw new ExceptionInInitializerError(e);
                }
            }
        }
        return valueSet;
    }

    /**
     * This method is a means of 'private' construction.
     */
    public static EPMAttributeAccessOperations newEPMAttributeAccessOperations(int caller)
        throws IllegalAccessException {
       // validateFriendship decides from caller whether construction is allowed; its
       // IllegalAccessException goes back to the caller before any instance is made.
       validateFriendship(caller);
        return new EPMAttributeAccessOperations();
    }

    /**
     * Returns the EPMAttributeAccessOperations represented by name.
     */
    public static EPMAttributeAccessOperations toEPMAttributeAccessOperations(String name)
            throws WTInvalidParameterException {
        return (EPMAttributeAccessOperations) EPMAttributeAccessOperations.toEnumeratedType(name,_valueSet());
    }

    /**
     * Returns the default EPMAttributeAccessOperations.
     */
    public static EPMAttributeAccessOperations getEPMAttributeAccessOperationsDefault() {
        return (EPMAttributeAccessOperations)EPMAttributeAccessOperations.defaultEnumeratedType(_valueSet());
    }

    /**
     * Returns a set of all of the EPMAttributeAccessOperations.
     */
    public static EPMAttributeAccessOperations[] getEPMAttributeAccessOperationsSet() {
        // Calling _valueSet() in the length expression initializes the static field before
        // arraycopy reads valueSet directly. Handing back a copy keeps callers from changing the
        // shared array's contents.
        EPMAttributeAccessOperations localSet[] = new EPMAttributeAccessOperations[_valueSet().length];
        System.arraycopy(valueSet,0,localSet,0,valueSet.length);
        return localSet;
    }

    /**
     * Returns the set of all possible values
     */
    public EnumeratedType[] getValueSet() {
        return getEPMAttributeAccessOperationsSet();
    }

    /**
     * Returns the 'english' valueSet
     */
    protected EnumeratedType[] valueSet() {
        return _valueSet();
    }



    /**
     * Returns the localized set based on the provided locale
     *
     * @param locale
     * @return wt.fc.EnumeratedType[]
     */
    protected EnumeratedType[] getLocaleSet(Locale locale) {
        EnumeratedType[] localizedValueSet = null;

        // localeSets starts as an empty Hashtable, so this branch recreates the cache only if the
        // field was set to null. Hashtable throws NullPointerException on a null key, so a null
        // locale cannot be served here.
        if (localeSets == null) {
            localeSets = new Hashtable();

        } else {
            localizedValueSet = (EnumeratedType[])localeSets.get(locale);
        }

        if (localizedValueSet == null) {
            try {
                localizedValueSet = initializeLocaleSet(locale);
            } catch (Throwable e) {
                // a load failure surfaces with its cause
                throw new ExceptionInInitializerError(e);
            }

            localeSets.put(locale,localizedValueSet);
        }

        return localizedValueSet;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
            throws Throwable {
        // getMethod finds only public methods, so the factory above must stay public and take a
        // single int. A null locale, as passed by _valueSet, yields the English set.
        Method cstr = EPMAttributeAccessOperations.class.getMethod(
            "newEPMAttributeAccessOperations", new Class[]{ int.class } );
	    return instantiateSet(cstr, CLASS_RESOURCE, locale);
    }

}
