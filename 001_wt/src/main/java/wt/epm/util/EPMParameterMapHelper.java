/*
 * Translates requested attribute-definition hids into parameter names stored in EPMParameterMap
 * rows, for a batch of IBA holders, using one definition lookup and one database query. The input
 * maps each holder to a collection of hid strings. The result maps each holder reference to a map
 * from hid to parameter name.
 */
package wt.epm.util;

import com.ptc.core.meta.server.IBAModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.epm.attributes.EPMParameterMap;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.iba.value.IBAHolder;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class EPMParameterMapHelper {


    /**
     * Returns null for null or empty input, and an empty map when no hids are requested. Holders
     * with no matching rows get no entry at all.
     */
    public static WTKeyedMap getParameterMap(WTKeyedMap map) throws WTException {
        if (map == null  || map.isEmpty() )
            return null;

        WTCollection holders = map.wtKeySet();
        WTKeyedMap retMap = new WTKeyedHashMap(holders.size());
        Collection hids = new ArrayList();

        for (Iterator holderIter = holders.persistableIterator(); holderIter.hasNext(); ) {
                // Each value must be a collection of String hids. Duplicates across holders are
                // kept in this list.
                hids.addAll((Collection) map.get((IBAHolder) holderIter.next()));
        }
        if (hids.isEmpty()) {
            return retMap;
        }

        String[] hidsArr = (String[]) hids.toArray(new String[hids.size()]);
        AbstractAttributeDefinition[] attributeDefinitions = IBAModel.getIBADefinitionByHid(hidsArr);

        Map definitionToHid = new HashMap(hids.size());

        // Index i of the definitions array is taken to match hid i. The map is keyed by definition
        // reference so that query rows can be traced back to their hid.
        for (int i = 0; i < hids.size(); i++) {
                definitionToHid.put(attributeDefinitions[i].getAttributeDefinitionReference(), hidsArr[i]);
        }
        Collection idsLong = new ArrayList(hids.size());
        // The order of the ids does not matter, because they only feed an IN list.
        for (int i = attributeDefinitions.length-1; i >=0 ; i--) {
                        idsLong.add(attributeDefinitions[i].getPersistInfo().getObjectIdentifier());
        }
        long[] definitionIds = EPMQueryHelper.extractIds(idsLong);
        long[] holderIds = EPMQueryHelper.extractIds(holders);

        QuerySpec query = new QuerySpec(EPMParameterMap.class);
        SearchCondition clause = new SearchCondition(new ClassAttribute(EPMParameterMap.class,
                    "definitionReference.key.id"),
                    "IN", new ArrayExpression(definitionIds));
        query.appendWhere(clause);
        // The two IN lists are independent, so a row pairing any requested holder with any
        // requested definition is returned. Example: H1 asks for hid a and H2 for hid b; a stored
        // row for H1 and b still yields H1 → {b → name}.
        query.appendAnd();
        clause = new SearchCondition(new ClassAttribute(EPMParameterMap.class,
                                                        "theIBAHolderReference.key.id"),
                "IN", new ArrayExpression(holderIds));
        query.appendWhere(clause);
        QueryResult qrs = PersistenceHelper.manager.find(query);
        EPMParameterMap entry;
        while  (qrs.hasMoreElements()) {
            entry = (EPMParameterMap) qrs.nextElement();
            String hid = (String) definitionToHid.get(entry.getDefinitionReference());
            // Rows whose definition maps to no hid are skipped.
            if (hid != null) {
                Map mapParameters = (Map) retMap.get(entry.getIBAHolderReference());
                if (mapParameters == null) {
                        mapParameters = new HashMap();
                        retMap.put(entry.getIBAHolderReference(), mapParameters);
                }
                mapParameters.put(hid, entry.getParameterName());
            }
        }
        return retMap;
    }
}
