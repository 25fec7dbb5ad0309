// Stand-in for the platform's identifier of an attribute type.
package com.ptc.core.meta.common;

public class AttributeTypeIdentifier {

    protected String attributeName;

    public String getAttributeName() {
        return attributeName;
    }
}
