package wt.access;

import java.util.HashMap;
import java.util.Set;

import wt.fc.ResultProcessor;

/**
 * Takes the rows of AccessControlServerHelper.createLookupAprIdsQuerySpec (policy rule id,
 * domain id, type id, state) and keeps the ids of the rules whose selector is one of the
 * selectors looked for; the query's independent filters also return cross combinations, which
 * are dropped here.
 */
class LookupAprIdsProcessor implements ResultProcessor {
    private final Set<AccessSelector> selectors;
    private final HashMap<Long, AccessSelector> foundAprs = new HashMap<Long, AccessSelector>();

    LookupAprIdsProcessor(Set<AccessSelector> selectors) {
        this.selectors = selectors;
    }

    public void addElement(Object result) {
        Object[] row = (Object[]) result;
        long domainId = ((Number) row[1]).longValue();
        for (AccessSelector selector : selectors) {
            String stateName = selector.getStateName() == null ? AccessSelector.ALL_STATES : selector.getStateName();
            if (((wt.fc.ObjectIdentifier) selector.getOwnerRef().getKey()).getId() == domainId
                    && selector.getTypeId().equals(row[2]) && stateName.equals(row[3])) {
                foundAprs.put(((Number) row[0]).longValue(), selector);
            }
        }
    }

    public int size() {
        return foundAprs.size();
    }

    HashMap<Long, AccessSelector> getFoundAprsMap() {
        return foundAprs;
    }
}
