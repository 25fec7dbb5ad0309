// Stand-in for the platform's generated attribute handler of an ERP material's own properties (number, name).
package wt.esi.ixb.handlers.forclasses.attr;

import wt.ixb.handlers.forattributes.ExpImpForPropertiesAttr;

public class ExpImpForERPMaterialAttr extends ExpImpForPropertiesAttr {
   protected String[][] getTagsAndProperties() {
      return new String[][] { { "number", "number" }, { "name", "name" } };
   }
}
