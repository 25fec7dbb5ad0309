// Stand-in for the database procedures the project calls, run on the in-memory store.
package wt.pom;

import java.util.ArrayList;
import java.util.List;

import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.util.WTException;

final class StoredProcedures {

    /**
     * EPMWorkspacePK.CopyEPMAsStoredConfig, given the keys ({classname, id}) of the originals and of
     * their copies: each copy gets a copy of the as-stored configuration its original owns, with the
     * copy in the original's place and naming it; the identifiers of the new configurations.
     */
    static Object[] copyEPMAsStoredConfig(Object[][] originals, Object[][] copies) throws WTException {
        List<Object> created = new ArrayList<>();
        try {
            Class<?> memberClass = Class.forName("wt.epm.workspaces.EPMAsStoredMember", true, Thread.currentThread().getContextClassLoader());
            for (int i = 0; i < originals.length; i++) {
                Persistable original = object(originals[i]), copy = object(copies[i]);
                for (QueryResult owned = PersistenceHelper.manager.navigate(original, "theEPMAsStoredConfig", memberClass, false); owned.hasMoreElements();) {
                    BinaryLink ownerLink = (BinaryLink) owned.nextElement();
                    if (!(Boolean) memberClass.getMethod("isOwner").invoke(ownerLink)) {
                        continue;
                    }
                    Persistable config = ownerLink.getRoleAObject();
                    Persistable newConfig = PersistenceHelper.manager.save(((WTObject) config).duplicate());
                    for (QueryResult members = PersistenceHelper.manager.navigate(config, "theBaselineable", memberClass, false); members.hasMoreElements();) {
                        BinaryLink link = (BinaryLink) ((WTObject) members.nextElement()).duplicate();
                        link.setRoleAObject(newConfig);
                        if (PersistenceHelper.isEquivalent(link.getRoleBObject(), original)) {
                            link.setRoleBObject(copy);
                        }
                        PersistenceHelper.manager.save(link);
                    }
                    copy.getClass().getMethod("setAsStoredConfigReference", ObjectReference.class).invoke(copy, ObjectReference.newObjectReference(newConfig));
                    PersistenceServerHelper.manager.update(copy);
                    created.add(PersistenceHelper.getObjectIdentifier(newConfig));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
        return created.toArray();
    }

    private static Persistable object(Object[] key) {
        return PersistentObjectManager.getPom().get(ObjectIdentifier.newObjectIdentifier((String) key[0], ((Number) key[1]).longValue()));
    }
}
