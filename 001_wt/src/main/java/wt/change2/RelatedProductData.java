package wt.change2;

/**
 * A link from a change object to the product data it concerns.
 */
public interface RelatedProductData extends wt.fc.Persistable {
}
