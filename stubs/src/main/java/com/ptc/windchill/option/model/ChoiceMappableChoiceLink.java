// Stand-in for the platform's link from a choice-mappable object to an option choice.
package com.ptc.windchill.option.model;

public class ChoiceMappableChoiceLink extends wt.fc.ObjectToObjectLink {
   public wt.option.ChoiceMappable getChoiceMappable() { return (wt.option.ChoiceMappable) getRoleAObject(); }
}
