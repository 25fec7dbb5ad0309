package wt.access;

import java.io.Serializable;

import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.org.WTPrincipal;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Decides which principals a security label value does not restrict. A value restricts every
 * principal except those named in the property
 * wt.access.securityLabel.&lt;label&gt;.&lt;value&gt;.unrestrictedPrincipals (a comma separated
 * list of principal names); a value without that property restricts nobody.
 */
public abstract class UnrestrictedPrincipalEvaluator implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract WTKeyedHashMap isAllowedToModifySecurityLabelValues(WTPrincipal user, WTKeyedMap objectLabelMap)
            throws WTException;

    protected boolean isRestrictedBySecurityLabelValue(WTPrincipal user, String labelKey, String labelValue)
            throws WTException {
        String names;
        try {
            names = WTProperties.getLocalProperties()
                    .getProperty("wt.access.securityLabel." + labelKey + "." + labelValue + ".unrestrictedPrincipals");
        } catch (java.io.IOException e) {
            throw new WTException(e);
        }
        if (names == null) {
            return false;
        }
        for (String name : names.split(",")) {
            if (name.trim().equals(user.getName())) {
                return false;
            }
        }
        return true;
    }
}
