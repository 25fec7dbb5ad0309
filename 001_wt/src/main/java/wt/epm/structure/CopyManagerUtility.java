package wt.epm.structure;

import java.util.Iterator;

import wt.enterprise.CopyObjectInfo;
import wt.epm.EPMDocument;
import wt.epm.EPMFamily;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The structure side of copying CAD documents (save as): each copy gets the member links of its
 * original, pointing at the copy of a member that was copied in the same operation. Reference and
 * variant links are copied by their copy delegates.
 */
public class CopyManagerUtility {

    /** Nothing to do before the copy: the post event gives the originals and copies the links follow. */
    public static void processPreCopyEvent(EPMDocument original, EPMDocument copy) throws WTException {
    }

    /** Nothing to do before the copy: the post event gives the originals and copies the links follow. */
    public static void processPreMultiCopyEvent(WTValuedMap originalToCopy) {
    }

    public static void processPostCopyEvent(EPMDocument original, EPMDocument copy) throws WTException {
        WTValuedMap map = new WTValuedHashMap();
        map.put(original, copy);
        copyMemberLinks(map);
    }

    public static void processPostMultiCopyEvent(CopyObjectInfo[] infos) throws WTException, WTPropertyVetoException {
        WTValuedMap map = new WTValuedHashMap();
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (infos[i].getOriginal() instanceof EPMDocument && infos[i].getCopy() instanceof EPMDocument) {
                map.put(infos[i].getOriginal(), infos[i].getCopy());
            }
        }
        copyMemberLinks(map);
    }

    /** The families of the documents, complete. */
    public static QueryResult getFamilyTablesFromWorkspace(QueryResult documents, EPMWorkspace workspace)
            throws WTException, WTPropertyVetoException {
        return EPMFamily.findFamilies(documents, true, false);
    }

    private static void copyMemberLinks(WTValuedMap originalToCopy) throws WTException {
        if (originalToCopy.isEmpty()) {
            return;
        }
        WTValuedMap copiedMasters = new WTValuedHashMap();
        for (Iterator i = originalToCopy.entrySet().iterator(); i.hasNext();) {
            WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) i.next();
            copiedMasters.put(((EPMDocument) entry.getKeyAsPersistable()).getMaster(),
                    ((EPMDocument) entry.getValueAsPersistable()).getMaster());
        }
        WTCollection links = new WTArrayList();
        for (Iterator i = originalToCopy.entrySet().iterator(); i.hasNext();) {
            WTValuedMap.WTValuedEntry entry = (WTValuedMap.WTValuedEntry) i.next();
            QueryResult members = PersistenceHelper.manager.navigate(entry.getKeyAsPersistable(), "uses", EPMMemberLink.class, false);
            while (members.hasMoreElements()) {
                BinaryLink link = (BinaryLink) ((WTObject) members.nextElement()).duplicate();
                link.setRoleAObject(entry.getValueAsPersistable());
                Persistable copiedMaster = copiedMasters.getPersistable(link.getRoleBObject());
                if (copiedMaster != null) {
                    link.setRoleBObject(copiedMaster);
                }
                links.add(link);
            }
        }
        if (!links.isEmpty()) {
            PersistenceHelper.manager.save(links);
        }
    }
}
