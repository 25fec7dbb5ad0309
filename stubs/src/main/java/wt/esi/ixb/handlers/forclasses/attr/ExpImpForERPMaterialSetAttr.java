// Stand-in for the platform's generated attribute handler of an ERP material set's own properties (number, name).
package wt.esi.ixb.handlers.forclasses.attr;

import wt.ixb.handlers.forattributes.ExpImpForPropertiesAttr;

public class ExpImpForERPMaterialSetAttr extends ExpImpForPropertiesAttr {
   protected String[][] getTagsAndProperties() {
      return new String[][] { { "number", "number" }, { "name", "name" } };
   }
}
