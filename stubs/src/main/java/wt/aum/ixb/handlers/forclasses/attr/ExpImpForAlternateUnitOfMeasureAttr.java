// Stand-in for the platform's generated attribute handler of an alternate unit of measure's own properties.
package wt.aum.ixb.handlers.forclasses.attr;

import wt.ixb.handlers.forattributes.ExpImpForPropertiesAttr;

public class ExpImpForAlternateUnitOfMeasureAttr extends ExpImpForPropertiesAttr {
   protected String[][] getTagsAndProperties() {
      return new String[][] { { "aum_numerator", "numerator" }, { "aum_denominator", "denominator" }, { "unitOfMeasure", "unit" } };
   }
}
