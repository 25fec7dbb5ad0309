/*
 * Implementers carry one EquivalenceLinkTypeInfo, read and written through the getter and setter
 * below.
 */
package wt.associativity;

/**
 * Each implementer carries a typeInfoEquivalenceLink.
 */
public interface EquivalenceLinkTypeInterface {

    /**
     * The property name that the getter and setter spell.
     */
    public static final String TYPE_INFO_EQUIVALENCE_LINK = "typeInfoEquivalenceLink";

    public EquivalenceLinkTypeInfo getTypeInfoEquivalenceLink();

    public void setTypeInfoEquivalenceLink(EquivalenceLinkTypeInfo typeInfo);
}
