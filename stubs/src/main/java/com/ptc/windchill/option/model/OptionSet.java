// Stand-in for the platform's option set: a named set of options, assignable to objects and containers.
package com.ptc.windchill.option.model;

public class OptionSet extends wt.fc.WTObject {
   private static final long serialVersionUID = 1L;
   private String name;

   public static OptionSet newOptionSet(String name) {
      OptionSet set = new OptionSet();
      set.name = name;
      return set;
   }

   public String getName() {
      return name;
   }

   public String toString() {
      return name;
   }
}
