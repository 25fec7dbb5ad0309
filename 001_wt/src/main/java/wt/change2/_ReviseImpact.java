/*
 * Enumerated type whose values are built by reflection: initializeLocaleSet passes the
 * newReviseImpact factory and the ReviseImpactRB bundle name to instantiateSet. The default value
 * set is created once, on first use, and later calls share it, while sets for specific locales are
 * built on request and cached in localeSets.
 */
package wt.change2;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

@SuppressWarnings("serial")
public abstract class _ReviseImpact extends EnumeratedType
{
	transient static final long serialVersionUID = 1L;
	transient static final String RESOURCE = "wt.change2.change2Resource";
	transient static final String CLASSNAME = ((Object) (new ReviseImpact())).getClass().getName();
	transient static final String CLASS_RESOURCE = "wt.change2.ReviseImpactRB";
	static Hashtable localeSets = new Hashtable();
	/**
	 * Volatile so that the double-checked null test in _valueSet sees a fully built array.
	 */
	private static volatile EnumeratedType valueSet[];

	static EnumeratedType[] _valueSet() 
	{
		if(valueSet == null)
			synchronized(_ReviseImpact.class)
			{
				if(valueSet == null)
					try
					{
						valueSet = initializeLocaleSet(null);
					}
					catch(Throwable throwable)
					{
						throw new ExceptionInInitializerError(throwable);
					}
			}
		return valueSet;
	}

	public _ReviseImpact()
	{
	}

	public static ReviseImpact newReviseImpact(int initialValue) throws IllegalAccessException
	{
		// validateFriendship runs before any instance is created, so a rejected call creates
		// nothing.
		validateFriendship(initialValue);
		return new ReviseImpact();
	}

	public static ReviseImpact toReviseImpact(String displayValue) throws WTInvalidParameterException
	{
		return (ReviseImpact)toEnumeratedType(displayValue, _valueSet());
	}

	public static ReviseImpact getReviseImpactDefault()
	{
		return (ReviseImpact)defaultEnumeratedType(_valueSet());
	}

	public static ReviseImpact[] getReviseImpactSet()
	{
		// Calling _valueSet() first makes sure the field is set before arraycopy reads it
		// directly; callers get a copy, and changing it does not affect the shared set.
		ReviseImpact set[] = new ReviseImpact[_valueSet().length];
		System.arraycopy(valueSet, 0, set, 0, valueSet.length);
		return set;
	}

	public EnumeratedType[] getValueSet()
	{
		return getReviseImpactSet();
	}

	protected EnumeratedType[] valueSet()
	{
		return _valueSet();
	}

	protected EnumeratedType[] getLocaleSet(Locale loc)
	{
		EnumeratedType set[] = null;
		// A null table is replaced with a new empty one, so the lookup is skipped and the set is
		// built fresh.
		if(localeSets == null)
		{
			localeSets = new Hashtable();
		} else
		{
			set = (EnumeratedType[])localeSets.get(loc);
		}
		if(set == null)
		{
			try
			{
				set = initializeLocaleSet(loc);
			}
			// a failed initialization is reported with its cause and nothing is cached
			catch(Throwable throwable)
			{
				throw new ExceptionInInitializerError(throwable);
			}
			localeSets.put(loc, set);
		}
		return set;
	}

	static EnumeratedType[] initializeLocaleSet(Locale loc) throws Throwable
	{
		// A null locale builds the default set that _valueSet caches.
		return instantiateSet(ReviseImpact.class.getMethod("newReviseImpact", new Class[] {
			Integer.TYPE
		}), "wt.change2.ReviseImpactRB", loc);
	}
}
