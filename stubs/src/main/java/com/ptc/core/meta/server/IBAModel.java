// Stand-in for the platform's server-side model of instance-based attributes.
package com.ptc.core.meta.server;

public class IBAModel {

    /** The saved definition of each external hid, in the order given (null where none is saved). */
    public static wt.iba.definition.AbstractAttributeDefinition[] getIBADefinitionByHid(String[] hids) throws wt.util.WTException {
        wt.iba.definition.AbstractAttributeDefinition[] found = new wt.iba.definition.AbstractAttributeDefinition[hids.length];
        wt.fc.QueryResult all = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(wt.iba.definition.AbstractAttributeDefinition.class));
        while (all.hasMoreElements()) {
            wt.iba.definition.AbstractAttributeDefinition def = (wt.iba.definition.AbstractAttributeDefinition) all.nextElement();
            for (int i = 0; i < hids.length; i++) {
                if (hids[i].equals(getExternalHid(def.getHierarchyID()))) {
                    found[i] = def;
                }
            }
        }
        return found;
    }

    /** The saved definition of the external hid, or null. */
    public static wt.iba.definition.AbstractAttributeDefinition getIBADefinitionByHid(String hid) throws wt.util.WTException {
        return getIBADefinitionByHid(new String[] { hid })[0];
    }

    /** The external name of the referenced attribute definition. */
    public static String getExternalHid(wt.iba.definition.AttributeDefinitionReference definition) {
        Object stored = definition == null ? null : definition.getObject();
        return stored instanceof wt.iba.definition.AbstractAttributeDefinition
                ? getExternalHid(((wt.iba.definition.AbstractAttributeDefinition) stored).getHierarchyID()) : null;
    }

    /** The external name of an attribute definition from its hierarchy id (organizer path "|"-separated, name last). */
    public static String getExternalHid(String hierarchyId) {
        return hierarchyId == null ? null : hierarchyId.substring(hierarchyId.lastIndexOf('|') + 1);
    }
}
