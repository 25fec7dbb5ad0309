// Stand-in for the platform's generated attribute handler of an equivalence link's own properties.
package wt.associativity.ixb.handlers.forclasses.attr;

import wt.ixb.handlers.forattributes.ExpImpForPropertiesAttr;

public class ExpImpForEquivalenceLinkAttr extends ExpImpForPropertiesAttr {
   protected String[][] getTagsAndProperties() {
      return new String[][] { { "isConsumable", "isConsumable" }, { "description", "description" } };
   }
}
