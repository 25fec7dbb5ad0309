/*
 * Builds and caches the value sets of the ChangeNoticeComplexity enumerated type. The default set
 * is built once, on first use, by _valueSet and backs lookup by string, the default value and the
 * copied full set. Per-locale sets are built on demand by getLocaleSet and kept in localeSets.
 * Both paths call initializeLocaleSet, which finds the factory method by reflection and passes it
 * with CLASS_RESOURCE and the locale to instantiateSet.
 */
package wt.change2;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;

/**
 * Enumerated type for the complexity of ChangeNotice business objects.
 * The values are loaded from the wt.change2.ChangeNoticeComplexityRB resource bundle.
 */
public abstract class _ChangeNoticeComplexity extends wt.fc.EnumeratedType {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Taken from a new instance, so the concrete class's constructor runs during this class's
	 * static initialization.
	 */
	static final String CLASSNAME =
		(new ChangeNoticeComplexity()).getClass().getName();
	static final String CLASS_RESOURCE = "wt.change2.ChangeNoticeComplexityRB";
	static java.util.Hashtable localeSets = new java.util.Hashtable();

	static EnumeratedType[] _valueSet() {
		// The second null test inside the lock stops two threads from both building the set, and
		// volatile valueSet makes the finished array visible to threads that skip the lock.
		if (valueSet == null) {
			synchronized (_ChangeNoticeComplexity.class) {
				try {
					if (valueSet == null)
						valueSet = initializeLocaleSet(null);
				} catch (Throwable t) {
					throw new ExceptionInInitializerError(t);
				}
			}
		}
		return valueSet;
	}

	/**
	 * Friendly factory method.
	 */
	public static ChangeNoticeComplexity newChangeNoticeComplexity(int value)
			throws IllegalAccessException {
		// The check runs before construction, so if it throws, no instance is created.
		validateFriendship(value);
		return new ChangeNoticeComplexity();
	}

	/**
	 * Returns the instance for the given string.
	 */
	public static ChangeNoticeComplexity toChangeNoticeComplexity(String s)
			throws wt.util.WTInvalidParameterException {
		return (ChangeNoticeComplexity) toEnumeratedType(s, _valueSet());
	}

	/**
	 * Returns default object.
	 */
	public static ChangeNoticeComplexity getChangeNoticeComplexityDefault() {
		return (ChangeNoticeComplexity) defaultEnumeratedType(_valueSet());
	}

	/**
	 * Returns all instances of ChangeNoticeComplexity.
	 */
	public static ChangeNoticeComplexity[] getChangeNoticeComplexitySet() {
		// Calling _valueSet() first ensures valueSet is set before arraycopy reads the field
		// directly; callers get a copy, so changing it leaves the cached array intact.
		ChangeNoticeComplexity[] result = new ChangeNoticeComplexity[ _valueSet().length];
		System.arraycopy(valueSet, 0, result, 0, valueSet.length);
		return result;
	}

	/**
	 * Returns all instances of ChangeNoticeComplexity.
	 */
	public EnumeratedType[] getValueSet() {
		return getChangeNoticeComplexitySet();
	}

	protected EnumeratedType[] valueSet() {
		return _valueSet();
	}

	protected EnumeratedType[] getLocaleSet(Locale locale) {
		EnumeratedType[] result = null;
		// A recreated table is empty, so the lookup is skipped.
		if (localeSets == null) {
			localeSets = new java.util.Hashtable();
		} else {
			result = (EnumeratedType[]) localeSets.get(locale);
		}
		if (result == null) {
			try {
				result = initializeLocaleSet(locale);
			} catch (Throwable t) {
				// Initialization errors are passed on with their cause, and nothing is cached.
				throw new ExceptionInInitializerError(t);
			}
			localeSets.put(locale, result);
		}
		return result;
	}

	static EnumeratedType[] initializeLocaleSet(Locale locale)
			throws Throwable {
		// Looked up by name with one int parameter, so renaming the factory or changing its
		// signature makes getMethod fail on first use.
		Method factoryMethod =
			ChangeNoticeComplexity.class.getMethod("newChangeNoticeComplexity",
				new Class[] { int.class });
		return instantiateSet(
			factoryMethod,
			CLASS_RESOURCE,
			locale);
	}

	private static volatile EnumeratedType[] valueSet;
}
