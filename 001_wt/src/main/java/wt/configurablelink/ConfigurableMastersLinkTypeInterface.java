package wt.configurablelink;

/**
 * The mark of a ConfigurableMastersLink's type: the subtypes defined for it carry their attributes
 * as soft attributes.
 */
public interface ConfigurableMastersLinkTypeInterface {
}
