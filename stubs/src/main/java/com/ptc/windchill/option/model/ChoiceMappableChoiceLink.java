// Stand-in for the platform's link from a choice-mappable object to an option choice.
package com.ptc.windchill.option.model;

public class ChoiceMappableChoiceLink extends wt.fc.ObjectToObjectLink {
   private String instanceValue;
   private boolean exclude;

   /** A link from the choice (role A) to the object it is mapped to (role B). */
   public static ChoiceMappableChoiceLink newChoiceMappableChoiceLink(wt.option.ChoiceMappable mappable, Choice choice) throws wt.util.WTException {
      ChoiceMappableChoiceLink link = new ChoiceMappableChoiceLink();
      link.initialize(choice, mappable);
      return link;
   }

   public wt.option.ChoiceMappable getChoiceMappable() { return (wt.option.ChoiceMappable) getRoleBObject(); }

   public String getInstanceValue() { return instanceValue; }

   public boolean isExclude() { return exclude; }

   public void setInstanceValue(String instanceValue) throws wt.util.WTPropertyVetoException { this.instanceValue = instanceValue; }

   public void setExclude(boolean exclude) throws wt.util.WTPropertyVetoException { this.exclude = exclude; }
}
