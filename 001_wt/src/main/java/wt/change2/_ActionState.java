/*
 * Enumerated-type base for ActionState whose values are built from the ActionStateRB resource
 * bundle. The locale-neutral set is built lazily once under double-checked locking. Sets for
 * specific locales are cached in a Hashtable keyed by locale. Both paths go through
 * initializeLocaleSet, which hands the newActionState factory, found by reflection, to
 * instantiateSet.
 */
package wt.change2;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _ActionState extends EnumeratedType {

	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Found by constructing an ActionState while the class initializes.
	 */
	static final String CLASSNAME = new ActionState().getClass().getName();
	static final String CLASS_RESOURCE = "wt.change2.ActionStateRB";

	static Hashtable localeSets = new Hashtable();
	/**
	 * Volatile so a thread skipping the lock in _valueSet sees a fully assigned array.
	 */
	private static volatile EnumeratedType[] valueSet;

	static EnumeratedType[] _valueSet() {
		// Checks once without the lock and again inside it, so the set is built only once; a
		// failure is rethrown as ExceptionInInitializerError.
		if (valueSet == null)
			synchronized (_ActionState.class) {
				try {
					if (valueSet == null) {
						valueSet = initializeLocaleSet(null);
					}
				} catch (Throwable exc) {
					throw new ExceptionInInitializerError(exc);
				}
			}
		return valueSet;
	}

	public static ActionState newActionState(int typeId) throws IllegalAccessException {
		// Fails with IllegalAccessException when validateFriendship rejects the type id, before
		// any instance is created.
		validateFriendship(typeId);
		return new ActionState();
	}

	public static ActionState toActionState(String name) throws WTInvalidParameterException {
		return (ActionState) toEnumeratedType(name, _valueSet());
	}

	public static ActionState getActionStateDefault() {
		return (ActionState) defaultEnumeratedType(_valueSet());
	}

	public static ActionState[] getActionStateSet() {
		// Returns a copy, so callers cannot alter the cached array.
		ActionState[] _valuesCopy = new ActionState[_valueSet().length];
		System.arraycopy(valueSet, 0, _valuesCopy, 0, valueSet.length);
		return _valuesCopy;
	}

	/**
	 * This returns a copy of the values set of ActionState.
	 * 
	 * @return EnumeratedType[]
	 */
	public EnumeratedType[] getValueSet() {
		return getActionStateSet();
	}

	/**
	 * This method is used to get the values set of ActionState.
	 * 
	 * @return EnumeratedType[]
	 */
	protected EnumeratedType[] valueSet() {
		return _valueSet();
	}

	/**
	 * On a cache miss the locale's set is built and stored; a failure to build it is rethrown as a
	 * RuntimeException.
	 */
	protected EnumeratedType[] getLocaleSet(Locale theLocale) {
		EnumeratedType[] _localeValueSet = null;
		if (localeSets == null) {
			localeSets = new Hashtable();
		} else {
			_localeValueSet = (EnumeratedType[]) localeSets.get(theLocale);
		}
		if (_localeValueSet == null) {
			try {
				_localeValueSet = initializeLocaleSet(theLocale);
			} catch (Throwable exc) {
				throw new RuntimeException(exc);
			}
			localeSets.put(theLocale, _localeValueSet);
		}
		return _localeValueSet;
	}

	static EnumeratedType[] initializeLocaleSet(Locale theLocale) throws Throwable {
		// Looks up the newActionState(int) factory so instantiateSet can create each value through
		// it.
		Method m = ActionState.class.getMethod("newActionState", new Class[] { java.lang.Integer.TYPE });
		return instantiateSet(m, CLASS_RESOURCE, theLocale);
	}
}
