// Stand-in for the platform's identifier of a soft (instance based) attribute on a type.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifier;

public class InstanceBasedAttributeTypeIdentifier extends AttributeTypeIdentifier {

    private final TypeIdentifier context;

    public InstanceBasedAttributeTypeIdentifier(String attributeName, TypeIdentifier context) {
        this.attributeName = attributeName;
        this.context = context;
    }

    public TypeIdentifier getContext() {
        return context;
    }
}
