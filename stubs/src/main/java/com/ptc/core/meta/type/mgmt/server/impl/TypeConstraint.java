// Stand-in for the platform's constraint on a type definition: a binding rule and an enforcement rule, named by class.
package com.ptc.core.meta.type.mgmt.server.impl;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public abstract class TypeConstraint extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference typeDefinitionReference;
    private String bindingRuleClassName;
    private String enforcementRuleClassName;

    protected void initialize(WTTypeDefinition typeDefinition, String bindingRuleClassName, String enforcementRuleClassName)
            throws wt.util.WTException {
        this.typeDefinitionReference = ObjectReference.newObjectReference(typeDefinition);
        this.bindingRuleClassName = bindingRuleClassName;
        this.enforcementRuleClassName = enforcementRuleClassName;
    }

    public ObjectReference getTypeDefinitionReference() {
        return typeDefinitionReference;
    }

    public WTTypeDefinition getTypeDefinition() {
        return typeDefinitionReference == null ? null : (WTTypeDefinition) typeDefinitionReference.getObject();
    }

    public String getBindingRuleClassName() {
        return bindingRuleClassName;
    }

    public String getEnforcementRuleClassName() {
        return enforcementRuleClassName;
    }
}
