// Stand-in for the platform's view of a type definition: name, branch, parent, hids and the soft attributes' default values.
package com.ptc.core.meta.type.mgmt.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinition;
import com.ptc.core.meta.type.mgmt.server.impl.WTTypeDefinitionMaster;

import wt.type.TypedUtility;

public class TypeDefinitionDefaultView implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Long branchId;
    private final Long parentID;
    private final String intHid;
    private final String logicalIdentifier;
    private final Map<String, Object> values;

    public TypeDefinitionDefaultView(WTTypeDefinition definition) {
        name = definition.getName();
        branchId = definition.getBranchIdentifier();
        parentID = definition.getParent() == null ? null : definition.getParent().getBranchIdentifier();
        intHid = ((WTTypeDefinitionMaster) definition.getMaster()).getIntHid();
        logicalIdentifier = definition.getLogicalIdentifier();
        values = new HashMap<>(definition.getAttributeDefaults());
    }

    public String getName() {
        return name;
    }

    public Long getBranchId() {
        return branchId;
    }

    /** The parent type's branch id; null for a root type. */
    public Long getParentID() {
        return parentID;
    }

    public String getExtHid() {
        return TypedUtility.EXTERNAL_PREFIX + intHid;
    }

    public String getLogicalIdentifier() {
        return logicalIdentifier;
    }

    /** Sets the default value of the attribute the identifier names (kept when the view is updated). */
    public void put(TypeInstanceIdentifier attribute, Object value) {
        values.put(String.valueOf(attribute.getKey()), value);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public TypeDefinitionNodeView toTypeDefinitionNodeView() {
        return new TypeDefinitionNodeView(branchId, name, logicalIdentifier);
    }
}
