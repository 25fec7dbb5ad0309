// Stand-in for the platform's link saying a model item (item, role A) is contained in a CAD document (document, role B).
package wt.epm.modelitems;

import wt.fc.ObjectToObjectLink;

public class ModelItemContainedIn extends ObjectToObjectLink {
   private static final long serialVersionUID = 1L;
   public static final String ITEM_ROLE = "item";
   public static final String DOCUMENT_ROLE = "document";
}
