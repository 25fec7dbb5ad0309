// Stand-in for the platform's type management service over the store: type definitions kept as saved objects.
package com.ptc.core.meta.type.mgmt.server.impl.service;

import java.util.ArrayList;
import java.util.List;

import com.ptc.core.meta.type.mgmt.server.TypeManagementService;
import com.ptc.core.meta.type.mgmt.server.impl.StandardTypeDefinitionCache;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinitionMaster;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.type.TypeDefinitionReference;
import wt.type.TypedUtility;
import wt.util.WTException;

public class WTTypeManagementDBService implements TypeManagementService {

    private static WTTypeDefinition byName(String name) throws WTException {
        for (WTTypeDefinition definition : StandardTypeDefinitionCache.stored()) {
            if (definition.getName().equals(name)) {
                return definition;
            }
        }
        return null;
    }

    public Persistable[] getTypeDefinitionOriginalRoots() throws WTException {
        List<WTTypeDefinition> roots = new ArrayList<>();
        for (WTTypeDefinition definition : StandardTypeDefinitionCache.stored()) {
            if (definition.getParentReference() == null) {
                roots.add(definition);
            }
        }
        return roots.toArray(new WTTypeDefinition[roots.size()]);
    }

    public Persistable refreshOriginalTypeDefinition(String name) throws WTException {
        return byName(name);
    }

    public Persistable refreshOriginalTypeDefinition(long branchId) throws WTException {
        return StandardTypeDefinitionCache.find(branchId);
    }

    public Persistable refreshWorkingTypeDefinition(WTTypeDefinition typeDefinition) throws WTException {
        return StandardTypeDefinitionCache.find(typeDefinition.getBranchIdentifier());
    }

    /** The internal hid is the parent's hid and the name joined by "|"; its branch is the one TypeDefinitionReference gives that name. */
    public String createTypeDefinition(WTTypeDefinition typeDefinition) throws WTException {
        WTTypeDefinition parent = typeDefinition.getParent();
        String hid = parent == null ? typeDefinition.getName()
                : ((WTTypeDefinitionMaster) parent.getMaster()).getIntHid() + "|" + typeDefinition.getName();
        if (byName(typeDefinition.getName()) != null) {
            throw new WTException("A type definition named " + typeDefinition.getName() + " already exists");
        }
        WTTypeDefinitionMaster master = WTTypeDefinitionMaster.newWTTypeDefinitionMaster(typeDefinition.getName(), hid);
        try {
            master.setDisplayNameKey(typeDefinition.getDisplayNameKey());
            master.setHierarchyDisplayNameKey(typeDefinition.getHierarchyDisplayNameKey());
        } catch (wt.util.WTPropertyVetoException e) {
            throw new WTException(e);
        }
        typeDefinition.setMaster(master);
        typeDefinition.getIterationInfo().setBranchId(TypeDefinitionReference.newTypeDefinitionReference(hid).getKey().getBranchId());
        PersistenceHelper.manager.save(typeDefinition);
        return TypedUtility.EXTERNAL_PREFIX + hid;
    }

    public Persistable checkinTypeDefinition(WTTypeDefinition typeDefinition) throws WTException {
        typeDefinition.setCheckedIn(true);
        return PersistenceHelper.manager.save(typeDefinition);
    }
}
