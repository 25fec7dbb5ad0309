/*
 * Decides, for each object and each of its security label key/value pairs, whether the user may
 * modify that value. A null value is always allowed. Otherwise the answer is the negation of
 * isRestrictedBySecurityLabelValue, cached per "key=value" string for the call so each distinct
 * pair is evaluated once. The result maps each object reference to a map from label key to
 * Boolean. Two debug loggers record the input size and the elapsed time.
 */
package wt.access;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.WTReference;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.util.WTException;

/*
 * This class is responsible for giving the default implementation for 
 * UnrestrictedPrincipalEvaluator. 
 */

public class DefaultUnrestrictedPrincipalEvaluator extends UnrestrictedPrincipalEvaluator {

    private static final long serialVersionUID = 1;

    private static final Logger SECURITY_LABELS_LOGGER = LogR.getLogger("wt.access.evaluation.securityLabels");
    
    private static final Logger SECURITY_LABELS_PERFORMANCE_LOGGER =  LogR.getLogger("wt.access.performance.securityLabels");
    
    @Override
    public WTKeyedHashMap isAllowedToModifySecurityLabelValues(WTPrincipal user, WTKeyedMap objectLabelMap) throws WTException {
        WTKeyedHashMap result = new WTKeyedHashMap(objectLabelMap.size());
        
        if (SECURITY_LABELS_LOGGER.isDebugEnabled()) {
            final StringBuilder info = new StringBuilder();
            info.append("=> isAllowedToModifySecurityLabelValues: custom evaluator \"").append(getClass().getName());
            info.append("\", user = ").append(user.getName());
            info.append(", object count = " + objectLabelMap.size());
            SECURITY_LABELS_LOGGER.debug(info.toString());
        }
        
        final long methodStart = System.currentTimeMillis();
         
        // The cache lives for one call only. Example: two objects that both carry label key "A"
        // with value "B" share the entry "A=B", so the restriction check runs once.
        Map<String, Boolean> stateToAllowed = new HashMap<String, Boolean>();
        for (WTKeyedMap.WTEntry entry : (Set<WTKeyedMap.WTEntry>) (Set) objectLabelMap.entrySet()) {
            WTReference ref = entry.getKeyAsReference();
            Map labels = (Map)entry.getValue();
            
            Map allowedToLabels = new HashMap(labels.size());
            // The inner map goes into the result before it is filled; later puts into it still
            // show up in the result.
            result.put(ref, allowedToLabels);
            
            for (Object o1 : labels.keySet()) {
                String labelKey = (String)o1;
                String labelValue = (String)labels.get(labelKey);
                Boolean allowedToThisLabelValue = Boolean.TRUE;
                // A null label value stays TRUE without calling the restriction check and without
                // touching the cache.
                if (labelValue != null) {
                    String stateKey = labelKey + "=" + labelValue;
                    allowedToThisLabelValue = (Boolean)stateToAllowed.get(stateKey);
                    
                    if (allowedToThisLabelValue == null) {
                        allowedToThisLabelValue = new Boolean(!isRestrictedBySecurityLabelValue(user, labelKey, labelValue));
                        stateToAllowed.put(stateKey, allowedToThisLabelValue);
                        // Only pairs evaluated for the first time are logged; answers taken from
                        // the cache are not.
                        if (SECURITY_LABELS_LOGGER.isDebugEnabled())
                            SECURITY_LABELS_LOGGER.debug(
                                    "isAllowedToModifySecurityLabelValues: returning"
                                    + allowedToThisLabelValue + " for object: " + ref.toString()
                                    + ", label: " + labelKey + "="+labelValue);
                    }
                }
                allowedToLabels.put(labelKey, allowedToThisLabelValue);
            }
        }
        
        if (SECURITY_LABELS_PERFORMANCE_LOGGER.isDebugEnabled()) {
            // Elapsed wall-clock time in milliseconds for the whole call, including the
            // restriction checks.
            long methodTimeSpent = System.currentTimeMillis() - methodStart;
            final StringBuilder info = new StringBuilder();
            info.append("isAllowedToModifySecurityLabelValues: Time spent for " + 
            objectLabelMap.size()+"objects=");
            info.append(String.valueOf(methodTimeSpent)).append(" ms");
            SECURITY_LABELS_PERFORMANCE_LOGGER.debug(info.toString());
        }
        
        return result;
    }
}
