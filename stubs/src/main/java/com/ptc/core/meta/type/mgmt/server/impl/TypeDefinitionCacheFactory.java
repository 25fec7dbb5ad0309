// Stand-in for the platform's factory handing out a type definition cache.
package com.ptc.core.meta.type.mgmt.server.impl;

import com.ptc.core.meta.type.mgmt.server.TypeDefinitionCache;

public class TypeDefinitionCacheFactory {

    public TypeDefinitionCache getTypeDefinitionCache() {
        return StandardTypeDefinitionCache.getInstance();
    }
}
