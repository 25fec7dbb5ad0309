/*
 * Gives access to the SecurityLabel5 enumeration values, which come from the SecurityLabel5RB
 * resource bundle and are loaded on first use. Sets are built by the inherited instantiateSet
 * using the newSecurityLabel5 factory found via reflection. The locale-independent set is kept in
 * the volatile valueSet, filled once under a lock by _valueSet; per-Locale sets are kept in
 * localeSets by getLocaleSet.
 */
package wt.access.configuration;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

abstract public class _SecurityLabel5 extends wt.fc.EnumeratedType
{
         static final long serialVersionUID = 1L;

         static final String RESOURCE = "wt.access.configuration.configurationResource";

         /**
          * Obtained by creating a SecurityLabel5 as this class initializes, so the concrete
          * subclass must have a no-argument constructor reachable here.
          */
         static final String CLASSNAME = (new SecurityLabel5()).getClass().getName();

         static final String CLASS_RESOURCE = "wt.access.configuration.SecurityLabel5RB";

         static Hashtable localeSets = new Hashtable();

         private volatile static wt.fc.EnumeratedType valueSet[];

   public static SecurityLabel5 newSecurityLabel5(int __friendshipCheck)
      throws IllegalAccessException
   {
      validateFriendship(__friendshipCheck);
      return new SecurityLabel5();
   }

   public static SecurityLabel5 toSecurityLabel5(String keyValue)
      throws WTInvalidParameterException
   {
      return (SecurityLabel5) wt.fc.EnumeratedType.toEnumeratedType(keyValue,_valueSet());
   }

   public static SecurityLabel5 getSecurityLabel5Default()
   {
      return (SecurityLabel5)wt.fc.EnumeratedType.defaultEnumeratedType(_valueSet());
   }

   public static SecurityLabel5[] getSecurityLabel5Set()
   {
      // Because _valueSet() is evaluated for the array size first, valueSet is loaded before
      // arraycopy reads it; callers always receive a new copy.
      SecurityLabel5 _SecurityLabel5_array[] = new SecurityLabel5[_valueSet().length];
      System.arraycopy(valueSet,0,_SecurityLabel5_array,0,valueSet.length);
      return _SecurityLabel5_array;
   }

  // Method overrides EnumeratedType#getValueSet().
   public EnumeratedType[] getValueSet()
   {
      return getSecurityLabel5Set();
   }

  // Method overrides EnumeratedType#valueSet().
   protected EnumeratedType[] valueSet()
   {
      return _valueSet();
   }

  // Locale-specific variants.
   protected EnumeratedType[] getLocaleSet(Locale locale)
   {
      EnumeratedType[] lSet = null;
      if (localeSets == null)
      {
	 localeSets = new Hashtable();
      }
      else
      {
	 lSet = (EnumeratedType[])localeSets.get(locale);
      }
      if (lSet == null)
      {
         try
	 {
	    lSet = (_SecurityLabel5.initializeLocaleSet(locale));
	 }
	 catch (Throwable e)
	 {
	    throw new ExceptionInInitializerError(e);
	 }
	 localeSets.put(locale,lSet);
      }
      return lSet;
   }

   static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable
   {
      Class parameterTypes[] = new Class[1];
      parameterTypes[0] = Integer.TYPE;
      Method method;
      method = SecurityLabel5.class.getMethod("newSecurityLabel5",parameterTypes);
      // A null locale, as passed by _valueSet, builds the set that valueSet caches; getLocaleSet
      // passes the caller's locale instead.
      return instantiateSet(method, "wt.access.configuration.SecurityLabel5RB", locale);
   }

   static EnumeratedType[] _valueSet()
   {
      if (valueSet == null)
      {
	 synchronized (_SecurityLabel5.class)
	 {
	     try
	     {
		 // Re-tested under the class lock, so threads that both found valueSet null read the
		 // bundle only once; volatile makes the stored array visible to the unlocked test.
		 if (valueSet == null)
		 {
		     valueSet = _SecurityLabel5.initializeLocaleSet(null);
		 }
	     }
	     catch (Throwable e)
	     {
		 throw new ExceptionInInitializerError(e);
	     }

	 }
      }
      return valueSet;
   }
}
