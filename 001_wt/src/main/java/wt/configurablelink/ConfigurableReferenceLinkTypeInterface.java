package wt.configurablelink;

/**
 * The mark of a ConfigurableReferenceLink's type: the subtypes defined for it carry their attributes
 * as soft attributes.
 */
public interface ConfigurableReferenceLinkTypeInterface {
}
