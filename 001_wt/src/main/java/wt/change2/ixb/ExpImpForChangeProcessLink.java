/*
 * Ties the shared change-link export and import logic to ChangeProcessLink. It supplies the root
 * tag, the link class, a factory that builds a new link from its two resolved role objects, and
 * the resource key logged when those endpoints cannot be found.
 */
package wt.change2.ixb;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.change2.ChangeProcessLink;
import wt.change2.FlexibleChangeItem;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

@ExportableType(handlerType = "Class", className = ChangeProcessLink.class, generateCode = false, superClass = ExpImpForFlexibleChangeLink.class, rootTag = "ChangeProcessLink")
public class ExpImpForChangeProcessLink extends _ExpImpForChangeProcessLink {

    @Override
    protected String getRootTag() {
        return "ChangeProcessLink";
    }

    @Override
    protected Class<?> getLinkClass() {
        return ChangeProcessLink.class;
    }

    /**
     * Both role objects are cast to FlexibleChangeItem, so an endpoint that resolves to any other
     * type fails here with a ClassCastException instead of producing a link.
     */
    protected Object createLinkObject(IxbElement linkElement, Importer importer, Persistable roleAObject, Persistable roleBObject) throws WTException {
        return ChangeProcessLink.newChangeProcessLink(
            (FlexibleChangeItem)roleAObject,
            (FlexibleChangeItem)roleBObject);
    }
    
    @Override
    protected String getLinkResourceEntry(){
      return "CHANGEPROCESSLINK_NOT_FOUND";
    }
}
