// Stand-in for the platform's import conflict: a localized message about one imported object, overridable or not.
package wt.ixb.publicforhandlers.imp;

import wt.util.WTMessage;

public class IXBImpConflict {
   private final String resource;
   private final String key;
   private final Object[] args;
   private final String objId;
   private final boolean overridable;

   public IXBImpConflict(String resource, String key, Object[] args, String objId, boolean overridable) {
      this.resource = resource;
      this.key = key;
      this.args = args;
      this.objId = objId;
      this.overridable = overridable;
   }

   /** A conflict about one attribute of the object (its name and the imported value). */
   public IXBImpConflict(String resource, String key, Object[] args, String attributeName, String attributeValue, String objId,
         boolean overridable) {
      this(resource, key, args, objId + (attributeName == null ? "" : " " + attributeName + "=" + attributeValue), overridable);
   }

   public IXBImpConflict cloneWithNewObjId(String newObjId) { return new IXBImpConflict(resource, key, args, newObjId, overridable); }

   public String getObjId() { return objId; }

   public boolean isOverridable() { return overridable; }

   public String toString() { return objId + ": " + new WTMessage(resource, key, args).getLocalizedMessage(null); }
}
