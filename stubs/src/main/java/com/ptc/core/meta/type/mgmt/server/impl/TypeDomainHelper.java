// Stand-in for the platform's type domains: a container's domain (its organization's name, else its own) prefixes the names of the soft types made for it.
package com.ptc.core.meta.type.mgmt.server.impl;

import java.util.ArrayList;
import java.util.List;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.util.WTException;

public class TypeDomainHelper {

    public static String getDomain(WTContainerRef ref) throws WTException {
        WTContainer container = ref == null ? null : ref.getReferencedContainer();
        if (container == null) {
            return null;
        }
        return container.getOrganization() != null ? container.getOrganization().getName() : container.getName();
    }

    public static String getExchangeDomain() throws WTException {
        return getDomain(WTContainerHelper.getExchangeRef());
    }

    /** The stored container whose domain is the part of the type's last name before its last ".". */
    public static WTContainerRef getContainerRefFromTypeName(String typeName) throws WTException {
        String domain = domainOf(typeName);
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(WTContainer.class));
        while (result.hasMoreElements()) {
            WTContainerRef ref = WTContainerRef.newWTContainerRef((WTContainer) result.nextElement());
            if (domain != null && domain.equals(getDomain(ref))) {
                return ref;
            }
        }
        return null;
    }

    /** The types whose last name is in the container's domain; and those of the exchange domain, and those without a domain, when asked. */
    public static TypeIdentifier[] filterForDomain(TypeIdentifier[] types, WTContainerRef ref, boolean includeExchange,
            boolean includeUndomained) throws WTException {
        String domain = getDomain(ref);
        String exchange = includeExchange ? getExchangeDomain() : null;
        List<TypeIdentifier> kept = new ArrayList<>();
        for (TypeIdentifier type : types) {
            String typeDomain = domainOf(type.getTypename());
            if (typeDomain == null ? includeUndomained : (typeDomain.equals(domain) || typeDomain.equals(exchange))) {
                kept.add(type);
            }
        }
        return kept.toArray(new TypeIdentifier[kept.size()]);
    }

    /** The part of the type's last name before its last ".", or null. */
    private static String domainOf(String typeName) {
        String last = typeName.substring(typeName.lastIndexOf('|') + 1);
        return last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : null;
    }
}
