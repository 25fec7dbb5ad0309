// Stand-in for the platform's helper for attribute names qualified by their domain.
package wt.iba.definition.service;

public final class IBADomainHelper {

    private IBADomainHelper() {
    }

    /** The name without its domain prefix (the part after the last '.'). */
    public static String getNameFromFullyQualifiedAttributeName(String name) {
        return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
    }
}
