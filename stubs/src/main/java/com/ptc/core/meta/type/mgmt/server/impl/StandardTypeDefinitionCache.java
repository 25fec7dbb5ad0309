// Stand-in for the platform's type definition cache: views made from the latest stored type definitions.
package com.ptc.core.meta.type.mgmt.server.impl;

import java.util.ArrayList;
import java.util.List;

import com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView;
import com.ptc.core.meta.type.mgmt.server.TypeDefinitionCache;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.VersionControlHelper;

public class StandardTypeDefinitionCache implements TypeDefinitionCache {

    private static final StandardTypeDefinitionCache INSTANCE = new StandardTypeDefinitionCache();

    public static StandardTypeDefinitionCache getInstance() {
        return INSTANCE;
    }

    /** The latest iteration of every stored type definition. */
    public static List<WTTypeDefinition> stored() throws WTException {
        QuerySpec spec = new QuerySpec(WTTypeDefinition.class);
        spec.appendWhere(VersionControlHelper.getSearchCondition(WTTypeDefinition.class, true));
        QueryResult result = PersistenceHelper.manager.find(spec);
        List<WTTypeDefinition> all = new ArrayList<>();
        while (result.hasMoreElements()) {
            all.add((WTTypeDefinition) result.nextElement());
        }
        return all;
    }

    public static WTTypeDefinition find(Long branchId) throws WTException {
        for (WTTypeDefinition definition : stored()) {
            if (branchId != null && definition.getBranchIdentifier() == branchId) {
                return definition;
            }
        }
        return null;
    }

    static TypeDefinitionDefaultView view(WTTypeDefinition definition) {
        return definition == null ? null : new TypeDefinitionDefaultView(definition);
    }

    public TypeDefinitionDefaultView getTypeDefinition(Long branchId) throws WTException {
        return view(find(branchId));
    }

    public TypeDefinitionDefaultView getParent(Long branchId) throws WTException {
        WTTypeDefinition definition = find(branchId);
        return definition == null ? null : view(definition.getParent());
    }

    public TypeDefinitionDefaultView[] getDescendants(Long branchId, boolean includeSelf) throws WTException {
        List<TypeDefinitionDefaultView> views = new ArrayList<>();
        WTTypeDefinition top = find(branchId);
        if (top != null) {
            String hid = ((WTTypeDefinitionMaster) top.getMaster()).getIntHid();
            for (WTTypeDefinition definition : stored()) {
                String other = ((WTTypeDefinitionMaster) definition.getMaster()).getIntHid();
                if (other.startsWith(hid + "|") || (includeSelf && other.equals(hid))) {
                    views.add(view(definition));
                }
            }
        }
        return views.toArray(new TypeDefinitionDefaultView[views.size()]);
    }
}
