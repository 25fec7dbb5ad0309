/*
 * Writes effectivity records into an export document and reads them back onto new effectivities.
 * On export, setCacheForExport fills exportUfids ahead of time, so exportAttributes resolves each
 * target and context ufid only once through cacheUfid. On import, prepareForImport must run before
 * importObjectAttributes: it fills objectFromUfidCache, and reference() then turns each ufid into
 * a reference. The ufid attribute is read before the object is stored, and the local id attribute
 * after it.
 */
package wt.effectivity.ixb.handlers.forclasses;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.eff.Eff;
import wt.eff.EffRecord;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.handlers.forattributes.ExpImpForUfidAttr;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * The base of the effectivity handlers: an effectivity is written with its ufid, range, target,
 * context and change audit text, and read back onto a new effectivity of the subclass's kind, its
 * target and context found by ufid.
 */
public abstract class ExpImpForEffectivity extends ClassExporterImporterTemplate {

    /** Time spent creating effectivities is added up when "wt.effectivity.ixb.performance" is true. */
    protected static boolean isPerformanceEnabled;

    static {
        // The property is read once, when the class loads; an IOException becomes an
        // ExceptionInInitializerError, so the class then fails to load at all.
        try {
            isPerformanceEnabled = WTProperties.getLocalProperties().getProperty("wt.effectivity.ixb.performance", false);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * One logger is shared by this class and its subclasses; ExpImpForProductEffectivities also
     * warns through it.
     */
    protected static IxLoggingIfc ixLog = LogHelper.getLogger(ExpImpForEffectivity.class);

    protected long performanceImportTime;

    /** The targets and contexts of the elements being imported, by ufid. */
    protected Map<String, Persistable> objectFromUfidCache = new HashMap<String, Persistable>();

    /** The ufids of the targets and contexts of the effectivities being exported. */
    private final Map<ObjectReference, String> exportUfids = new HashMap<ObjectReference, String>();

    public abstract IxLoggingIfc getLogger();

    /** Looks up once the ufids of the effectivities' targets and contexts. */
    protected void setCacheForExport(WTCollection effectivities, Exporter exporter) throws WTException {
        // Only EffRecord objects carry a target and a context, so any other object in the
        // collection is passed over.
        for (Iterator i = effectivities.persistableIterator(); i.hasNext();) {
            Object eff = i.next();
            if (eff instanceof EffRecord) {
                cacheUfid(((EffRecord)eff).getTargetReference(), exporter);
                cacheUfid(((EffRecord)eff).getEffContextReference(), exporter);
            }
        }
    }

    /**
     * A null reference, or one whose object is null, gives null and adds no entry. Otherwise the
     * ufid is computed once per reference. For example, two effectivities on the same target cost
     * one IxbHndHelper lookup.
     */
    private String cacheUfid(ObjectReference ref, Exporter exporter) throws WTException {
        if (ref == null || ref.getObject() == null)
            return null;
        String ufid = exportUfids.get(ref);
        if (ufid == null) {
            ufid = IxbHndHelper.getUfidString(ref.getObject(), exporter);
            exportUfids.put(ref, ufid);
        }
        return ufid;
    }

    /**
     * The local id and ufid are written for every object. Range, target and context are written
     * only for an EffRecord, and a null ufid leaves its tag out, so on import reference() gives a
     * null reference for it.
     */
    protected void exportAttributes(Object obj, IxbDocument doc, Exporter exporter) throws WTException {
        IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, obj, doc, exporter);
        IxbHndHelper.exportAttribute(ExpImpForUfidAttr.class, obj, doc, exporter);
        if (obj instanceof EffRecord) {
            EffRecord eff = (EffRecord)obj;
            doc.addValue(EffectivityIxbHelper.RANGE, eff.getRange());
            String target = cacheUfid(eff.getTargetReference(), exporter);
            if (target != null)
                doc.addValue(EffectivityIxbHelper.TARGET_UFID, target);
            String context = cacheUfid(eff.getEffContextReference(), exporter);
            if (context != null)
                doc.addValue(EffectivityIxbHelper.CONTEXT_UFID, context);
        }
        // The changeAudit tag is left out when the text is null.
        if (obj instanceof Eff && ((Eff)obj).getChangeAudit() != null)
            doc.addValue(EffectivityIxbHelper.CHANGE_AUDIT, ((Eff)obj).getChangeAudit());
    }

    /** Finds the targets and contexts of all elements, so that createObject can check them. */
    public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
        // Because containsKey is checked rather than get, a ufid that was looked up and stored
        // with a null result is not looked up again for later elements.
        for (IxbElement element : elements)
            for (String tag : new String[] { EffectivityIxbHelper.TARGET_UFID, EffectivityIxbHelper.CONTEXT_UFID }) {
                String ufid = element.getValue(tag);
                if (ufid != null && !objectFromUfidCache.containsKey(ufid))
                    objectFromUfidCache.put(ufid, IxbHndHelper.findObjectByUfid(ufid, importer));
            }
    }

    public Object importObjectAttributes(Object obj, IxbElement element, Importer importer) throws WTException {
        if (obj instanceof EffRecord) {
            EffRecord eff = (EffRecord)obj;
            // The setters may veto a value; the veto is rethrown as a WTException.
            try {
                eff.setRange(element.getValue(EffectivityIxbHelper.RANGE));
                eff.setTargetReference(reference(element.getValue(EffectivityIxbHelper.TARGET_UFID)));
                eff.setEffContextReference(reference(element.getValue(EffectivityIxbHelper.CONTEXT_UFID)));
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }
        return IxbHndHelper.importAttribute(ExpImpForUfidAttr.class, obj, element, importer);
    }

    public Object importObjectAttributesAfterStore(Object obj, IxbElement element, Importer importer) throws WTException {
        return IxbHndHelper.importAttribute(ExpImpForLocalIdAttr.class, obj, element, importer);
    }

    /**
     * Gives null when the element had no ufid, or when the ufid is not in objectFromUfidCache or
     * maps to null there.
     */
    private ObjectReference reference(String ufid) throws WTException {
        Persistable obj = ufid == null ? null : objectFromUfidCache.get(ufid);
        return obj == null ? null : ObjectReference.newObjectReference(obj);
    }
}
