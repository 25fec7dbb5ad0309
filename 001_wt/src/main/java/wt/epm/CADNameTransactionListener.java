package wt.epm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.method.MethodContext;
import wt.util.WTException;

/**
 * Records, for the current method context, which master holds each CAD name (and each CAD name in
 * each namespace context) as masters and namespace rows are stored, deleted or renamed, so that
 * two masters that would take the same CAD name in one operation are refused.
 */
public class CADNameTransactionListener {

    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
    private static final String KEY = CADNameTransactionListener.class.getName();

    /** CAD name (and, for namespace rows, context) to the master that holds it. */
    private final Map<String, ObjectIdentifier> holders = new HashMap<String, ObjectIdentifier>();

    /** The listener of the current method context. */
    public static CADNameTransactionListener getTransactionListener() {
        MethodContext context = MethodContext.getContext();
        CADNameTransactionListener listener = (CADNameTransactionListener) context.get(KEY);
        if (listener == null) {
            context.put(KEY, listener = new CADNameTransactionListener());
        }
        return listener;
    }

    /** Stored masters take their CAD names; deleted ones give them up. */
    public void addFilenameEntries(WTCollection masters, boolean deleted) throws WTException {
        for (Iterator i = masters.persistableIterator(); i.hasNext();) {
            EPMDocumentMaster master = (EPMDocumentMaster) i.next();
            entry(master.getCADName(), PersistenceHelper.getObjectIdentifier(master), deleted);
        }
    }

    /** Masters about to be renamed, mapped to their new CAD names. */
    public void addFilenameEntries(WTKeyedMap mastersToNames) throws WTException {
        for (Iterator i = mastersToNames.wtKeySet().persistableIterator(); i.hasNext();) {
            Object key = i.next();
            EPMDocumentMaster master = key instanceof EPMDocument ? (EPMDocumentMaster) ((EPMDocument) key).getMaster()
                    : (EPMDocumentMaster) key;
            entry(master.getCADName(), PersistenceHelper.getObjectIdentifier(master), true);
            entry((String) mastersToNames.get(key), PersistenceHelper.getObjectIdentifier(master), false);
        }
    }

    /** Stored namespace rows take their CAD names in their contexts; deleted ones give them up. */
    public void addCADNamespaceEntries(WTCollection namespaces, boolean deleted) throws WTException {
        for (Iterator i = namespaces.persistableIterator(); i.hasNext();) {
            EPMCADNamespace ns = (EPMCADNamespace) i.next();
            String context = ns.getContextReference() == null ? "" : String.valueOf(ns.getContextReference().getKey());
            entry(ns.getCADName() + "@" + context, (ObjectIdentifier) ns.getMasterReference().getKey(), deleted);
        }
    }

    private void entry(String name, ObjectIdentifier master, boolean deleted) throws WTException {
        if (name == null) {
            return;
        }
        String key = name.toLowerCase();
        ObjectIdentifier holder = holders.get(key);
        if (deleted) {
            if (holder != null && holder.equals(master)) {
                holders.remove(key);
            }
        } else if (holder != null && !holder.equals(master)) {
            throw new WTException(EPMRESOURCE, "126", new Object[] { name });
        } else {
            holders.put(key, master);
        }
    }
}
