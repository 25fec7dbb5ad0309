// Stand-in for the platform's node of the type tree as the type administration shows it.
package com.ptc.core.meta.type.mgmt.common;

import java.io.Serializable;

public class TypeDefinitionNodeView implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long branchId;
    private final String name;
    private String logicalIdentifier;

    public TypeDefinitionNodeView(Long branchId, String name, String logicalIdentifier) {
        this.branchId = branchId;
        this.name = name;
        this.logicalIdentifier = logicalIdentifier;
    }

    public Long getBranchId() {
        return branchId;
    }

    public String getName() {
        return name;
    }

    public String getLogicalIdentifier() {
        return logicalIdentifier;
    }

    public void setLogicalIdentifier(String logicalIdentifier) {
        this.logicalIdentifier = logicalIdentifier;
    }
}
