package wt.change2;

/**
 * Link from a change issue to the product data it is reported against. The
 * effectivity calculated for the change is recorded on it.
 */
@com.ptc.windchill.annotations.metadata.GenAsUnPersistable(interfaces = { RelatedProductData.class, wt.eff.CalculatedEffRecordable.class })
public interface ReportedAgainstIfc extends RelatedProductData, wt.eff.CalculatedEffRecordable {
}
