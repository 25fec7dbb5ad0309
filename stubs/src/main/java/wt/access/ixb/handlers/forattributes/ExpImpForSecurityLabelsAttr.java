// Stand-in for the platform's attribute handler of a security-labeled object's security label values.
package wt.access.ixb.handlers.forattributes;

import wt.ixb.handlers.forattributes.ExpImpForPropertiesAttr;

public class ExpImpForSecurityLabelsAttr extends ExpImpForPropertiesAttr {
   protected String[][] getTagsAndProperties() {
      return new String[][] { { "securityLabels", "securityLabels" } };
   }
}
