// Stand-in for the platform's generated attribute handler of an alternate unit link's own properties (it has none besides its roles).
package wt.aum.ixb.handlers.forclasses.attr;

import wt.ixb.handlers.forattributes.ExpImpForPropertiesAttr;

public class ExpImpForAlternateUnitLinkAttr extends ExpImpForPropertiesAttr {
   protected String[][] getTagsAndProperties() {
      return new String[0][];
   }
}
