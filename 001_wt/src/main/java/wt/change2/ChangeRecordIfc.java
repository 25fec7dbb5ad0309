package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

import wt.eff.CalculatedEffRecordable;

/**
 * A link from a change activity to a product object it resulted in. The effectivity calculated
 * for the change is recorded on the link.
 */
@GenAsUnPersistable(interfaces = { RelatedProductData.class, CalculatedEffRecordable.class })
public interface ChangeRecordIfc extends RelatedProductData, CalculatedEffRecordable {
}
