// Stand-in for the platform's model of the type tree, read from the stored type definitions.
package com.ptc.core.meta.server;

import java.util.ArrayList;
import java.util.List;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.type.mgmt.server.impl.StandardTypeDefinitionCache;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinitionMaster;

import wt.type.TypeDefinitionReference;
import wt.util.WTException;

public class TypeModel {

    /** The types directly below the type (the context instance does not narrow them here). */
    public TypeIdentifier[] getChildren(TypeIdentifier type, TypeInstanceIdentifier context) throws WTException {
        List<TypeIdentifier> children = new ArrayList<>();
        for (WTTypeDefinition definition : StandardTypeDefinitionCache.stored()) {
            WTTypeDefinition parent = definition.getParent();
            if (parent != null && ((WTTypeDefinitionMaster) parent.getMaster()).getIntHid().equals(type.getTypename())) {
                children.add(TypeDefinitionReference.newTypeDefinitionReference(((WTTypeDefinitionMaster) definition.getMaster()).getIntHid()));
            }
        }
        return children.toArray(new TypeIdentifier[children.size()]);
    }
}
