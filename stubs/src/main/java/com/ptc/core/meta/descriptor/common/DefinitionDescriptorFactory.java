// Stand-in for the platform's factory of display descriptors of types.
package com.ptc.core.meta.descriptor.common;

import java.util.Locale;

import com.ptc.core.meta.common.TypeIdentifier;

public class DefinitionDescriptorFactory {

    public DefinitionDescriptor get(TypeIdentifier type, Object context, Locale locale) {
        return new DefinitionDescriptor(type);
    }
}
