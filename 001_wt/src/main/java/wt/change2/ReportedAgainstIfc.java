package wt.change2;

/**
 * Link from a change issue to the product data it is reported against.
 */
public interface ReportedAgainstIfc extends RelatedProductData {
}
