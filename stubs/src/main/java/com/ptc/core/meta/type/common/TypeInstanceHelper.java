// Stand-in for the platform's type instance helpers.
package com.ptc.core.meta.type.common;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.common.TypeInstanceIdentifier;
import com.ptc.core.meta.common.impl.WCTypeIdentifier;
import com.ptc.core.meta.type.mgmt.common.TypeDefinitionDefaultView;

public class TypeInstanceHelper {

    /** The identifier of the one value of the attribute on the type the view shows. */
    public static TypeInstanceIdentifier acquireSingleAttributeIdentifier(TypeDefinitionDefaultView view, AttributeTypeIdentifier attribute) {
        return new TypeInstanceIdentifier(new WCTypeIdentifier(view.getExtHid()), attribute.getAttributeName());
    }
}
