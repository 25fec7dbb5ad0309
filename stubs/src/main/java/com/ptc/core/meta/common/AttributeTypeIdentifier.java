// Stand-in for the platform's identifier of an attribute type.
package com.ptc.core.meta.common;

public class AttributeTypeIdentifier {
}
