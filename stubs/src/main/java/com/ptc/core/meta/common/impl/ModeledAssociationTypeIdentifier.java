// Stand-in for the platform's identifier of a modeled association attribute.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.AttributeTypeIdentifier;

public class ModeledAssociationTypeIdentifier extends AttributeTypeIdentifier {
}
