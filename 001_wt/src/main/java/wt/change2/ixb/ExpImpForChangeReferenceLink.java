/*
 * Ties the shared change-link export and import logic to ChangeReferenceLink. It gives the root
 * tag and the link class, builds new links from the two resolved endpoints, and names the resource
 * entry used when an endpoint is missing.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.change2.ChangeReferenceLink;
import wt.change2.FlexibleChangeItem;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

@ExportableType(handlerType = "Class", className = ChangeReferenceLink.class, generateCode = false, superClass = ExpImpForFlexibleChangeLink.class, rootTag = "ChangeReferenceLink")
public class ExpImpForChangeReferenceLink  extends _ExpImpForChangeReferenceLink {
    @Override
    protected String getRootTag() {
        return "ChangeReferenceLink";
    }

    @Override
    protected Class<?> getLinkClass() {
        return ChangeReferenceLink.class;
    }

    /**
     * The casts to FlexibleChangeItem mean an endpoint of any other type throws a
     * ClassCastException here, before the link exists.
     */
    protected Object createLinkObject(IxbElement linkElement, Importer importer, Persistable roleAObject, Persistable roleBObject) throws WTException {
        return ChangeReferenceLink.newChangeReferenceLink(
            (FlexibleChangeItem)roleAObject,
            (FlexibleChangeItem)roleBObject);
    }
    
    @Override
    protected String getLinkResourceEntry(){
      return "CHANGEREFERENCELINK_NOT_FOUND";
    }
}
