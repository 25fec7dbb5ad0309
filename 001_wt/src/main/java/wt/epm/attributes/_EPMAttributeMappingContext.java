/*
 * Backs the EPMAttributeMappingContext enumerated type with a lazily built English value set and a
 * per-locale cache of localized sets. Every set comes from initializeLocaleSet, which hands the
 * reflected newEPMAttributeMappingContext(int) factory and the CLASS_RESOURCE bundle name to
 * instantiateSet. The static lookups for a name, the default and the whole set all go through
 * _valueSet, so the first of them pays for building the set.
 */
package wt.epm.attributes;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.type.AttributeMappingContext;
import wt.util.WTInvalidParameterException;

public abstract class _EPMAttributeMappingContext extends AttributeMappingContext {
    static final long serialVersionUID = 1L;

    static final String RESOURCE =
        "wt.epm.attributes.attributesResource";
    /**
     * Computed at class initialization by creating an instance, so it holds the runtime class name
     * of that instance, EPMAttributeMappingContext.
     */
    static final String CLASSNAME =
        new EPMAttributeMappingContext().getClass().getName();

    static final String CLASS_RESOURCE =
        "wt.epm.attributes.EPMAttributeMappingContextRB";

    static Hashtable localeSets = new Hashtable();
    /**
     * Marked volatile so that threads skipping the lock in _valueSet still see a fully assigned
     * array.
     */
    private  static volatile EnumeratedType[] valueSet = null;

    static EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            synchronized (_EPMAttributeMappingContext.class){
                try {
                    // Rechecked while holding the class lock, since a thread that waited may find
                    // the set already built by another thread.
                    if (valueSet == null)
                        valueSet = initializeLocaleSet(null);
                } catch (Throwable e) {
                    // Wraps any failure, such as NoSuchMethodException from the reflective lookup,
                    // in ExceptionInInitializerError, keeping the original as the cause.
                    throw new ExceptionInInitializerError(e);
                }
            }
        }
        return valueSet;
    }

    /**
     * This method is a means of 'private' construction.
     */
    public static EPMAttributeMappingContext newEPMAttributeMappingContext(int caller)
        throws IllegalAccessException {
       // Construction goes ahead only if validateFriendship accepts caller; otherwise its
       // IllegalAccessException propagates.
       validateFriendship(caller);
        return new EPMAttributeMappingContext();
    }

    /**
     * Returns the EPMAttributeMappingContext represented by name.
     */
    public static EPMAttributeMappingContext toEPMAttributeMappingContext(String name)
            throws WTInvalidParameterException {
        return (EPMAttributeMappingContext) EPMAttributeMappingContext.toEnumeratedType(name,_valueSet());
    }

    /**
     * Returns the default EPMAttributeMappingContext.
     */
    public static EPMAttributeMappingContext getEPMAttributeMappingContextDefault() {
        return (EPMAttributeMappingContext)EPMAttributeMappingContext.defaultEnumeratedType(_valueSet());
    }

    /**
     * Returns a set of all of the EPMAttributeMappingContexts.
     */
    public static EPMAttributeMappingContext[] getEPMAttributeMappingContextSet() {
        // _valueSet() runs first, inside the length expression, so valueSet is non-null by the
        // time arraycopy reads the field. The returned array is a fresh copy.
        EPMAttributeMappingContext localSet[] = new EPMAttributeMappingContext[_valueSet().length];
        System.arraycopy(valueSet,0,localSet,0,valueSet.length);
        return localSet;
    }

    /**
     * Returns the set of all possible values
     */
    public EnumeratedType[] getValueSet() {
        return getEPMAttributeMappingContextSet();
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

        if (localeSets == null) {
            localeSets = new Hashtable();

        } else {
            localizedValueSet = (EnumeratedType[])localeSets.get(locale);
        }

        if (localizedValueSet == null) {
            try {
                // A failure here is wrapped in RuntimeException, whereas _valueSet wraps failures
                // in ExceptionInInitializerError.
                localizedValueSet = initializeLocaleSet(locale);
            } catch (Throwable e) {
                // failures are passed on to the caller with their cause
                throw new RuntimeException(e);
            }

            // Later calls for the same locale return this cached array. A null locale cannot be
            // cached because Hashtable rejects null keys.
            localeSets.put(locale,localizedValueSet);
        }

        return localizedValueSet;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
            throws Throwable {
        Method cstr = EPMAttributeMappingContext.class.getMethod(
            "newEPMAttributeMappingContext", new Class[]{ int.class } );
	    return instantiateSet(cstr, CLASS_RESOURCE, locale);
    }

}
