package wt.change2;

/**
 * Link from a change request to the product data relevant to it.
 */
public interface RelevantRequestData2Ifc extends RelatedProductData {
}
