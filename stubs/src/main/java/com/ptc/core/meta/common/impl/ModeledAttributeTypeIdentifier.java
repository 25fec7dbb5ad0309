// Stand-in for the platform's identifier of a modeled (class-defined, not soft) attribute.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.AttributeTypeIdentifier;

public class ModeledAttributeTypeIdentifier extends AttributeTypeIdentifier {
}
