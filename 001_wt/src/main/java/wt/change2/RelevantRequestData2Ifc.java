package wt.change2;

/**
 * Link from a change request to the product data relevant to it.
 */
@com.ptc.windchill.annotations.metadata.GenAsUnPersistable(interfaces = { RelatedProductData.class })
public interface RelevantRequestData2Ifc extends RelatedProductData {
}
