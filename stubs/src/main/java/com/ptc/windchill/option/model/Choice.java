// Stand-in for the platform's option choice, mapped to objects by ChoiceMappableChoiceLink.
package com.ptc.windchill.option.model;

public class Choice extends wt.fc.WTObject {
   private static final long serialVersionUID = 1L;
}
