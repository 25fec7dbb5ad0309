// Stand-in for the platform's sub type of a CAD model item, an enumerated type whose values are listed in ModelItemSubTypeRB.
package wt.epm.modelitems;

import wt.fc.EnumeratedType;

public class ModelItemSubType extends EnumeratedType {
   private static final long serialVersionUID = 1L;
   private static final String CLASS_RESOURCE = "wt.epm.modelitems.ModelItemSubTypeRB";
   private static volatile EnumeratedType[] valueSet;

   protected ModelItemSubType() {
   }

   public static ModelItemSubType newModelItemSubType(int friendship) throws IllegalAccessException {
      validateFriendship(friendship);
      return new ModelItemSubType();
   }

   public static ModelItemSubType toModelItemSubType(String value) {
      return (ModelItemSubType) toEnumeratedType(value, set());
   }

   private static EnumeratedType[] set() {
      if (valueSet == null) {
         synchronized (ModelItemSubType.class) {
            if (valueSet == null) {
               try {
                  valueSet = instantiateSet(ModelItemSubType.class.getMethod("newModelItemSubType", Integer.TYPE), CLASS_RESOURCE, null);
               } catch (Throwable t) {
                  throw new ExceptionInInitializerError(t);
               }
            }
         }
      }
      return valueSet;
   }

   protected EnumeratedType[] valueSet() {
      return set();
   }
}
