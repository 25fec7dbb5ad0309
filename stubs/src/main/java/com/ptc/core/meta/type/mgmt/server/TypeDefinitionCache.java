// Stand-in for the platform's cache of type definition views, keyed by branch id.
package com.ptc.core.meta.type.mgmt.server;

import com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView;

import wt.util.WTException;

public interface TypeDefinitionCache {

    TypeDefinitionDefaultView getTypeDefinition(Long branchId) throws WTException;

    TypeDefinitionDefaultView getParent(Long branchId) throws WTException;

    /** All types below the type (and the type itself first when includeSelf). */
    TypeDefinitionDefaultView[] getDescendants(Long branchId, boolean includeSelf) throws WTException;
}
