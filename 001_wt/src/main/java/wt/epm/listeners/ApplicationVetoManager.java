package wt.epm.listeners;

import java.io.Serializable;
import java.util.Iterator;

import wt.epm.EPMObject;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.EPMApplicationVeto;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

/**
 *		This class gets control on various events and validates whether those events are ok to process.
 * 		It depends on application vetoes for this purpose.
 */
class ApplicationVetoManager  implements Serializable {
    /**
     * Holds the veto helper that every process method calls. Only initialize() sets it, so an
     * instance made without the factory would throw NullPointerException on the first event.
     */
    private EPMApplicationVeto applicationVeto;

    /**
     * This method constructs the application veto handler.  
     */
    public static ApplicationVetoManager newApplicationVetoManager()
    throws WTException{
        ApplicationVetoManager avm = new ApplicationVetoManager();
        // initialize() must run before the manager is returned. Every process method relies on
        // applicationVeto being set.
        avm.initialize();
        return avm;
    }
    protected void  initialize() throws WTException{
        applicationVeto = EPMApplicationVeto.newEPMApplicationVeto();
    }
    /**
     * This method registers the delete attempt of specified persists to application veto
     * @param wtCollection - collection of persists that are being deleted
     */
    public void processPreDeleteEvent(WTCollection wtCollection) throws WTException{
        // check to see if any of the objects is a link
        for (Iterator iterator = wtCollection.persistableIterator(EPMObject.class,true); iterator.hasNext();) {
            EPMObject epmObj = (EPMObject)iterator.next();
            // Links are EPMObjects too, so they are checked before the plain case. A deleted link
            // vetoes "delete.link" on its parent document (the using or the referencing side), not
            // on the link itself.
            if (epmObj instanceof EPMMemberLink)
                applicationVeto.vetoOperation(((EPMMemberLink)epmObj).getUsedBy(), "delete.link");
            else if (epmObj instanceof EPMReferenceLink)
                applicationVeto.vetoOperation(((EPMReferenceLink)epmObj).getReferencedBy(), "delete.link");
            else
                applicationVeto.vetoOperation(epmObj, "delete");
        }
    }
	/**
	 * This method registers the checkout of specified document to application veto
	 * @param wtCollection - collection of objects being checked out
	 */
	public void processPreCheckoutEvent(WTCollection wtCollection) throws WTException{
        for (Iterator iterator = wtCollection.persistableIterator(EPMObject.class,true); iterator.hasNext();) {
		    EPMObject epmObj = (EPMObject)iterator.next();
		    applicationVeto.vetoOperation(epmObj, "checkout");
        }
        return;
	}
	/**
	 * This method registers the checkin of specified document to application veto
	 * @param wtCollection - collection of objects being checked in
	 */
	public void processPreCheckinEvent(WTCollection wtCollection) throws WTException{
        for (Iterator iterator = wtCollection.persistableIterator(EPMObject.class,true); iterator.hasNext();) {
		    EPMObject epmObj = (EPMObject)iterator.next();
		    applicationVeto.vetoOperation(epmObj, "checkin");
        }
        return;
	}
    /**
     * This method registers the addition of member and reference links to application veto
     * @param wtCollection - collection of objects being stored
     */
    public void processPreStoreEvent(WTCollection wtCollection) throws WTException{
        // Only member and reference links in the stored collection are vetoed, each on its parent
        // side as "add.link". Any other stored object passes without a veto call.
        for (Iterator iterator = wtCollection.persistableIterator(EPMMemberLink.class,false); iterator.hasNext();) {
            EPMMemberLink epmObj = (EPMMemberLink)iterator.next();
            applicationVeto.vetoOperation(epmObj.getUsedBy(), "add.link");
        }
        for (Iterator iterator = wtCollection.persistableIterator(EPMReferenceLink.class,false); iterator.hasNext();) {
            EPMReferenceLink epmObj = (EPMReferenceLink)iterator.next();
            applicationVeto.vetoOperation(epmObj.getReferencedBy(), "add.link");
        }
    }
    
    /**
     * Processes newVersionEvent to determine if revising the document is allowed.
     */
    public void processNewVersionEvent(WTCollection eventTarget) throws WTException {

        // Only the EPMObject part of the target is mapped. Where an entry has no value, its key is
        // vetoed instead, so every mapped entry gets exactly one "revise" veto.
        WTValuedMap map = VersionControlHelper.service.derivedFroms(eventTarget.subCollection(EPMObject.class));
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Persistable baseObj = null;
            WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) i.next();
            Persistable pers = entry.getValueAsPersistable();
            if (pers == null) {
                baseObj = (Persistable)entry.getKeyAsPersistable();
            } else {
                baseObj = (Persistable)pers;
            }
            // The cast assumes both keys and values are EPMObjects. Any other type would throw
            // ClassCastException here.
            applicationVeto.vetoOperation((EPMObject)baseObj, "revise");
        }
    }
    
    /**
     * processes the move event to folder
     * @param wtCollection - collection of objects being moved
     */
    public void processPreChangeFolderEvent(WTCollection wtCollection) throws WTException{
        for (Iterator iterator = wtCollection.persistableIterator(EPMObject.class,true); iterator.hasNext();) {
            EPMObject epmObj = (EPMObject)iterator.next();
            applicationVeto.vetoOperation(epmObj, "change.folder");
        }
    }
    /**
     * processes the save as event
     * @param wtCollection - collection of objects being saved as
     */
    public void processSaveAsDocumentEvent(WTCollection wtCollection) throws WTException{
        for (Iterator iterator = wtCollection.persistableIterator(EPMObject.class,true); iterator.hasNext();) {
            EPMObject epmObj = (EPMObject)iterator.next();
            applicationVeto.vetoOperation(epmObj, "saveas");
        }
    }
}
