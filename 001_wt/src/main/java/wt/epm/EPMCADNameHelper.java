package wt.epm;

import java.util.Iterator;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** Changes the CAD names of CAD document masters: listeners may veto, the namespace rows follow. */
public class EPMCADNameHelper {

    /**
     * Gives each master (or the master of each document) its new CAD name: the PRE_CHANGE_CAD_NAME
     * event goes out first, then the namespace rows and the masters are updated. The masters come
     * back.
     */
    public static WTSet changeCADName(WTKeyedMap documentsToNames) throws WTException {
        WTKeyedMap mastersToNames = new WTKeyedHashMap();
        for (Iterator i = documentsToNames.wtKeySet().persistableIterator(); i.hasNext();) {
            Object key = i.next();
            Object master = key instanceof EPMDocument ? ((EPMDocument) key).getMaster() : key;
            mastersToNames.put(master, documentsToNames.get(key));
        }
        EPMDocumentManagerEvent event = new EPMDocumentManagerEvent(EPMDocumentManagerEvent.PRE_CHANGE_CAD_NAME, mastersToNames);
        ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, event.getEventKey());
        CADNamespaceManager.update(mastersToNames);
        WTCollection masters = new WTHashSet();
        try {
            for (Iterator i = mastersToNames.wtKeySet().persistableIterator(); i.hasNext();) {
                EPMDocumentMaster master = (EPMDocumentMaster) i.next();
                master.setCADName((String) mastersToNames.get(master));
                masters.add(master);
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        return new WTHashSet(PersistenceHelper.manager.modify(masters));
    }

    /** The reasons the master's CAD name may not be changed: each as the exception that says it. */
    public static Vector collectChangeCADNameVetos(EPMDocumentMaster master) throws WTException {
        Vector vetoes = new Vector();
        try {
            AccessControlHelper.manager.checkAccess(master, AccessPermission.MODIFY);
        } catch (WTException e) {
            vetoes.addElement(e);
        }
        return vetoes;
    }
}
