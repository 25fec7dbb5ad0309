/*
 * Provides an enumerated type of rule actions whose members are built from a resource bundle. The
 * locale-neutral set is built lazily, once, and cached in a volatile static. Sets for each locale
 * are built on demand and cached in localeSets, keyed by Locale. The static conversion, default
 * and set getters all go through _valueSet, so the first call to any of them triggers the build.
 * The instance methods delegate to the same static paths.
 */
package wt.epm.alternaterep;

import java.util.Locale;

import wt.fc.EnumeratedType;

public abstract class _EPMRuleActionType
   extends wt.fc.EnumeratedType
{
   
   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.epm.alternaterep.alternaterepResource",
         CLASSNAME = new EPMRuleActionType().getClass().getName(),
         CLASS_RESOURCE = "wt.epm.alternaterep.EPMRuleActionTypeRB";
   static java.util.Hashtable localeSets = new java.util.Hashtable();

   /**
    * Volatile so that a thread which sees a non-null reference in the unlocked first check also
    * sees the fully built array.
    */
   private volatile static EnumeratedType[] valueSet = null;

   static EnumeratedType[] _valueSet()
   {
      /*
       * use double-check locking pattern to prevent
       * reading un-initialized value
       */
      if ( valueSet == null ) {

         synchronized (_EPMRuleActionType.class) {
            try {
               // Checked again under the class lock because another thread may have built the set
               // while this one waited for the lock. Without this check, the set could be built
               // twice.
               if ( valueSet == null ) {
                  valueSet = (EnumeratedType[])initializeLocaleSet(null);
               }
            }
            catch (Throwable exception) {
               throw new ExceptionInInitializerError(exception);
            }
         }

      }
      return valueSet;
   }

   public static EPMRuleActionType newEPMRuleActionType(int value)
      throws java.lang.IllegalAccessException
   {
      validateFriendship(value);
      return new EPMRuleActionType();
   }

   public static EPMRuleActionType toEPMRuleActionType(String value)
      throws wt.util.WTInvalidParameterException
   {
      return (EPMRuleActionType)toEnumeratedType(value, _valueSet());
   }

   public static EPMRuleActionType getEPMRuleActionTypeDefault()
   {
      return (EPMRuleActionType)defaultEnumeratedType(_valueSet());
   }

   public static EPMRuleActionType[] getEPMRuleActionTypeSet()
   {
      EPMRuleActionType[] s = new EPMRuleActionType[_valueSet().length];
      // Reading the field directly is valid because _valueSet() above has already filled it.
      // Copying into a fresh array keeps callers from altering the cached set.
      System.arraycopy(valueSet, 0, s, 0, valueSet.length);
      return s;
   }

   protected EnumeratedType[] valueSet()
   {
      return _valueSet();
   }

   public EnumeratedType[] getValueSet()
   {
      return getEPMRuleActionTypeSet();
   }

   protected EnumeratedType[] getLocaleSet(Locale locale)
   {
      EnumeratedType[] lset = null;
      if ( localeSets == null ){
         localeSets = new java.util.Hashtable();
      } else {
         lset = (EnumeratedType[])localeSets.get(locale);
      }
      if ( lset == null ) {
         try { lset = (EnumeratedType[])initializeLocaleSet(locale); }
         catch ( Throwable t ) {
            throw new ExceptionInInitializerError(t);
         }
         // Caches the built set under its locale, so later calls for the same locale skip the
         // reflective build.
         localeSets.put(locale, lset);
      }
      return lset;
   }

   static EnumeratedType[] initializeLocaleSet(Locale locale)
      throws Throwable
   {
      // Gives the base-class helper a reflective handle to the int factory, the bundle name and
      // the locale. A null locale is how _valueSet asks for the shared set.
      return (EnumeratedType[])instantiateSet(EPMRuleActionType.class.getMethod("newEPMRuleActionType", new Class[] {int.class}), "wt.epm.alternaterep.EPMRuleActionTypeRB", locale);
   }
}
