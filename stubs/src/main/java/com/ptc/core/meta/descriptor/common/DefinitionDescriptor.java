// Stand-in for the platform's display descriptor of a type.
package com.ptc.core.meta.descriptor.common;

import com.ptc.core.meta.common.TypeIdentifier;

public class DefinitionDescriptor {

    private final TypeIdentifier type;

    public DefinitionDescriptor(TypeIdentifier type) {
        this.type = type;
    }

    /** The display text of the type: its last name after the last "." ("wt.epm.EPMDocument|wt.epm.Note" shows "Note"). */
    public String getFullDisplay() {
        String name = type.getTypename();
        String last = name.substring(name.lastIndexOf('|') + 1);
        return last.substring(last.lastIndexOf('.') + 1);
    }
}
