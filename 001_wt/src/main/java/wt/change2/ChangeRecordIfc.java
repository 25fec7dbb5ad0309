package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

/**
 * A link from a change activity to a product object it resulted in. The
 * effectivity calculated for the change is recorded on it.
 */
@com.ptc.windchill.annotations.metadata.GenAsUnPersistable(interfaces = { RelatedProductData.class, wt.eff.CalculatedEffRecordable.class })
public interface ChangeRecordIfc extends RelatedProductData, wt.eff.CalculatedEffRecordable {
}
