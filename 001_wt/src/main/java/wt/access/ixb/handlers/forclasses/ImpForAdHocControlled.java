/*
 * Imports ad hoc access control entries onto an object that an earlier step has put into the
 * importer's general context under ADHOC_CONTROLLED_OBJECT_KEY. createObject fetches that object
 * and passes each matching child element, one at a time, to
 * ExpImpForAdHocAclEntrySetAttr.importAdHocAclEntry, then returns the final result. storeObject
 * returns that result unchanged, so this handler persists nothing itself.
 */
package wt.access.ixb.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Enumeration;

import wt.access.AdHocControlled;
import wt.access.ixb.handlers.forattributes.ExpImpForAdHocAclEntrySetAttr;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;
import wt.util.WTMessage;

@ExportableType(
    handlerType="Class",
    isOnlyImport=true,
    generateCode=false,
    rootTag="AdHocACLEntrySet"
)
public class ImpForAdHocControlled extends _ImpForAdHocControlled {
    private static final String RESOURCE = "wt.access.ixb.handlers.forclasses.forclassesResource";

    public static final String ADHOC_CONTROLLED_OBJECT_KEY =
        "wt.access.ixb.adhocperms.adhoc_controlled_object";

    public ImpForAdHocControlled() {
        PP(" CONSTRUCTOR!!");
    }

    public Object createObject(IxbElement ixbElement, Importer importer)
        throws WTException {
        PP("createObject(): Start!!");
        // The key must be set in generalContext before createObject runs; otherwise the lookup
        // yields null and a localized error is thrown.
        AdHocControlled adHocControlled = (AdHocControlled)importer.generalContext.get(ADHOC_CONTROLLED_OBJECT_KEY);

        if (adHocControlled == null || ! (adHocControlled instanceof AdHocControlled))
            throw new WTException(WTMessage
                .getLocalizedMessage(RESOURCE,
                                     "0",
                                     new Object[0]));
        PP("Calling importAttribute()");
        
        for (Enumeration<IxbElement>  e = ixbElement.getElements(ExpImpForAdHocAclEntrySetAttr.ADHOC_ACL_ENTRY_NAME); 
             e.hasMoreElements();)
        {
          IxbElement childIxbElement = (IxbElement)e.nextElement();
          PP("importAttribute(): AclEntry element found!!");
          // Each call gets the object returned by the previous call, so entries are applied in
          // document order; with no matching children the context object is returned unchanged.
          adHocControlled = ExpImpForAdHocAclEntrySetAttr.importAdHocAclEntry(adHocControlled, childIxbElement, importer);

        }
        
        PP("Returned from importAttribute()");

        return adHocControlled;
    }

    @Override
    public int getImportPriority() throws WTException {    	
    	  PP("getImportPriority(): Start!!");
        // A fixed priority reported to the import framework, whatever the element.
        return 80;
    }

    public Object storeObject(Object importedObject, IxbElement element,
                              Importer importer) {
        // Returned as given; the object built in createObject is not stored here.
        return importedObject;
    }

    private static void PP(String s) {
        LogHelper.devLog("****ExpImpForAdHocAclEntrySetAttr: " + s);
    }
}
