package wt.configurablelink.archive.handlers.forclasses;

import wt.configurablelink.ixb.handlers.forclasses.ExpImpForConfigurableReferenceLink;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.ixb.archive.ArchiveHndHelper;
import wt.ixb.archive.ClassArchiverRestorer;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.LogHelper;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.util.WTException;

/**
 * Restores archived configurable reference links, keeping their original object identifiers rather
 * than new ones.
 */
public class ArchiveRestoreForConfigurableReferenceLink extends ExpImpForConfigurableReferenceLink implements ClassArchiverRestorer {

    /**
     * overrides the following method to implement the custom logic to find the existing persistent objects / links in the database,
     * which are actually a duplicate of the object the archive element represents.
     */
    public Object findAmongExistingObjectsInternal(IxbElement archiveElement, Importer archiveRestorer) throws WTException {

        return ArchiveHndHelper.findAmongExistingObjectsForRestore(archiveElement, archiveRestorer);
    }


    /**
     * overrides the following method to implement the custom logic to store the newly created object into the database.
     * No need to call this method if the object was found among the existing persistent objects.
     */
    public Object storeObject(Object object, IxbElement element, Importer importer) throws WTException {

        // An ignored link is never stored; returning null tells the caller nothing was persisted.
        if(super.isLinkIgnored(element, importer))
          return null;

        MethodContext ctx = MethodContext.getContext();
        // just for checking
        if (object == null || !(object instanceof Persistable)) {
           // Checked before the cast below, which would otherwise fail while reading the object
           // identifier.
           throw new WTException("object is null or not persistable");
        }
        // put this object into the method context
        if(ctx != null) ctx.put("ixb_restore_context_key", object);

        // The identifier is registered with the current transaction before persisting, so
        // post-processing can reuse it for the restored link.
        ObjectIdentifier oid = ((Persistable)object).getPersistInfo().getObjectIdentifier();
        // store the oid so that in postProcess we can "reuse" this oid
        ArchiveHndHelper.addOidForReuse(Transaction.getCurrentTransaction(), oid);

        try {
            // persist the link into the DB
            return super.persistLinkObject(object, element, importer);
        } catch(Exception ex) {
            // A persist failure is logged and rethrown so the restore does not carry on without
            // the link.
            LogHelper.devExc(ex, "ArchiveRestoreForConfigurableReferenceLink.storeObject: could not store a ConfigurableReferenceLink");
            if (ex instanceof WTException) throw (WTException) ex;
            throw new WTException(ex);
        }
        finally {
            // Removed in finally so the key never outlives this call, even when persisting fails.
            if(ctx != null) ctx.remove("ixb_restore_context_key");
        }
    }


    /**
     * Overrides the following method to update the object attributes after a new object has been imported;
     * override this method only if you have changes to make during the import.
     * Once done, the import process persists all the attributes of this object into the database. If you decide not to
     * persist this object, just return null so the import process won't store it.
     * If this object was found among the existing persistent objects, only the modifications to the object will be persisted.
     * @param importedObj - The object to be processed; if this object was found among the existing persistent objects, then
     *                      the object is an exact persistent object.
     */
    @Override
    public Object importObjectAttributes(Object importedObj, IxbElement element, Importer importer) throws WTException {
        // Attributes are imported first; the archived identifier is then restored on whatever
        // object that import returned.
        Object obj = super.importObjectAttributes(importedObj, element, importer);
        // reset the object identifier
        return ArchiveHndHelper.restoreObjectId(obj, element, importer);
    }

}
