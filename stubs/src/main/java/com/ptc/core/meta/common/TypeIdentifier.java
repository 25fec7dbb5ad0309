// Stand-in for the platform's identifier of a type (a class name, or a subtype name below it).
package com.ptc.core.meta.common;

public interface TypeIdentifier {

    String getTypename();

    /** The external form, "WCTYPE|" and the type name. */
    default String toExternalForm() {
        return "WCTYPE|" + getTypename();
    }
}
