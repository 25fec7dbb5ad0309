// Stand-in for the platform's constraint of a type definition within containers.
package com.ptc.core.meta.type.mgmt.server.impl;

import wt.util.WTException;

public class TypeContainerConstraint extends TypeConstraint {

    private static final long serialVersionUID = 1L;

    public static TypeContainerConstraint newTypeContainerConstraint(WTTypeDefinition typeDefinition, String bindingRuleClassName,
            String enforcementRuleClassName) throws WTException {
        TypeContainerConstraint constraint = new TypeContainerConstraint();
        constraint.initialize(typeDefinition, bindingRuleClassName, enforcementRuleClassName);
        return constraint;
    }
}
