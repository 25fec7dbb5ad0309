// Stand-in for the platform's service creating, finding and checking in type definitions.
package com.ptc.core.meta.type.mgmt.server;

import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;

import wt.fc.Persistable;
import wt.util.WTException;

public interface TypeManagementService {

    Persistable[] getTypeDefinitionOriginalRoots() throws WTException;

    Persistable refreshOriginalTypeDefinition(String name) throws WTException;

    Persistable refreshOriginalTypeDefinition(long branchId) throws WTException;

    Persistable refreshWorkingTypeDefinition(WTTypeDefinition typeDefinition) throws WTException;

    /** Stores the new type below its parent and gives its external hid. */
    String createTypeDefinition(WTTypeDefinition typeDefinition) throws WTException;

    Persistable checkinTypeDefinition(WTTypeDefinition typeDefinition) throws WTException;
}
