/*
 * Abstract base for the ModelItemPartLinkType enumeration. Its values are built from the
 * CLASS_RESOURCE bundle by instantiateSet, which calls newModelItemPartLinkType through
 * reflection. The default set is cached in a volatile static using double-checked locking, and
 * per-locale sets are cached in a Hashtable. Name lookup, the default value and the public set
 * copy all read from the default set.
 */
package wt.epm.modelitems.link;

import java.util.Hashtable;

import wt.fc.EnumeratedType;

public abstract class _ModelItemPartLinkType extends wt.fc.EnumeratedType {
   static final long serialVersionUID = 1 ;
   
   // _ModelItemPartLinkType class is abstract
   static final String RESOURCE = "wt.epm.modelitems.link.linkResource" ;
   
   static final String CLASSNAME = new ModelItemPartLinkType().getClass().getName() ;
   static final String CLASS_RESOURCE = "wt.epm.modelitems.link.ModelItemPartLinkTypeRB" ;
   
   static EnumeratedType[] _valueSet () {
      if ( valueSet == null ) {
         synchronized ( _ModelItemPartLinkType.class ) {
            try {
               // This second check inside the lock ensures that only one thread builds the set.
               // The volatile field lets other threads see the finished array.
               if ( valueSet == null ) {
                  valueSet = initializeLocaleSet(null);
               }
            } catch (Throwable t) {
               // Any failure while building the set, reflective or otherwise, surfaces as an
               // ExceptionInInitializerError.
               throw new java.lang.ExceptionInInitializerError(t);
            }
         }
      }
      return valueSet;
   }
   
   public static ModelItemPartLinkType newModelItemPartLinkType ( int keyValue ) throws IllegalAccessException {
      // The friendship check runs before construction, so an IllegalAccessException it raises
      // stops the instance from being created.
      validateFriendship ( keyValue ) ;
      return new ModelItemPartLinkType () ;
   }
   
   public static ModelItemPartLinkType toModelItemPartLinkType ( String sName ) throws wt.util.WTInvalidParameterException {
      return (ModelItemPartLinkType) toEnumeratedType (sName, _valueSet()) ;
   }
   
   public static ModelItemPartLinkType getModelItemPartLinkTypeDefault ( ) {
      return (ModelItemPartLinkType) defaultEnumeratedType(_valueSet()) ;
   }
   
   public static ModelItemPartLinkType[] getModelItemPartLinkTypeSet ( ) {
   ModelItemPartLinkType[] theSet = new ModelItemPartLinkType[_valueSet().length] ;
   // Reading the field directly is valid here because the _valueSet() call in the array size has
   // already initialized it. Returning a copy keeps callers from altering the cached set.
   System.arraycopy(valueSet, 0, theSet, 0, valueSet.length);
      return theSet ;
   }
   
   public EnumeratedType[] getValueSet ( ) { return getModelItemPartLinkTypeSet() ; } ;
   protected EnumeratedType[] valueSet ( ) { return _valueSet(); }
   
   static Hashtable localeSets = new Hashtable();
   
   protected EnumeratedType[] getLocaleSet(java.util.Locale locale) {
   // Retrieves a set of EnumeratedType instances for a given locale
   
   EnumeratedType[] theLocaleSet = null;
   
      // The cache is recreated if it has been cleared, and the lookup is skipped because the new
      // map is empty.
      if ( localeSets == null) {
         localeSets = new Hashtable();
      } else {
         theLocaleSet = (EnumeratedType[])localeSets.get(locale);
      }
      
      if (theLocaleSet == null) {
         try {
            theLocaleSet=initializeLocaleSet(locale);
         } catch (Throwable t) {
            throw new java.lang.ExceptionInInitializerError(t);
         }
         localeSets.put(locale, theLocaleSet);
      }
      return theLocaleSet;
   }

   private volatile static EnumeratedType valueSet[] = null ;
   
   static EnumeratedType[] initializeLocaleSet (java.util.Locale locale) throws Throwable {
      // newModelItemPartLinkType must stay public and take a single int, or getMethod fails and
      // the error is wrapped by the callers.
      return instantiateSet(
         ModelItemPartLinkType.class.getMethod("newModelItemPartLinkType", new Class[] { Integer.TYPE }),
         CLASS_RESOURCE,
         locale
      );
   }

}
