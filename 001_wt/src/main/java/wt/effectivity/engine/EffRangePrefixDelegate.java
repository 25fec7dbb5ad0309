package wt.effectivity.engine;

import wt.eff.CalculatedEffRecordable;
import wt.util.WTException;

/**
 * The client's prefix of an effectivity range written in the configuration log (for example the
 * effectivity type of the change directive).
 */
public interface EffRangePrefixDelegate {

    public String getEffectivityRangePrefix(CalculatedEffRecordable calcEffRecordable) throws WTException;
}
