// Stand-in for the platform's BAC server helper: finds the principal an identity map of a BAC record names.
package com.ptc.windchill.bac;

import java.util.Map;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.util.WTException;

public class BACServerHelper {

    /** The saved principal of the map's "principalName" (and "principalClass", when given), or null. */
    public static WTPrincipalReference fetchPrincipal(Map<String, String> identity) throws WTException {
        String name = identity.get("principalName");
        String type = identity.get("principalClass");
        QueryResult result = PersistenceHelper.manager.find(new QuerySpec(WTPrincipal.class));
        while (result.hasMoreElements()) {
            WTPrincipal principal = (WTPrincipal) result.nextElement();
            if (principal.getName() != null && principal.getName().equals(name)
                    && (type == null || principal.getClass().getName().equals(type))) {
                return WTPrincipalReference.newWTPrincipalReference(principal);
            }
        }
        return null;
    }
}
