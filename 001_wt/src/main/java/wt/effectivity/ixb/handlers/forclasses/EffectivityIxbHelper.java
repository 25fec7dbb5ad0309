package wt.effectivity.ixb.handlers.forclasses;

import java.util.Map;

import wt.eff.Eff;
import wt.eff.format.EffType;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.logging.IxLoggingIfc;
import wt.util.WTException;

/**
 * What the effectivity handlers share on import: whether an element can become an effectivity,
 * and the change audit text a new effectivity takes from it.
 */
public class EffectivityIxbHelper {

    static final String RANGE = "range";
    static final String TARGET_UFID = "target/ObjectReference/ufid";
    static final String CONTEXT_UFID = "effContext/ObjectReference/ufid";
    static final String CHANGE_AUDIT = "changeAudit";

    /**
     * An element is imported as an effectivity of effType when its range is a range of that kind
     * and its target (looked up by ufid beforehand, into objectFromUfidCache) is in this system;
     * otherwise the reason is logged as a warning.
     */
    public static boolean isEffValidForImport(IxbElement element, EffType effType, String effClassName, IxLoggingIfc logger,
            Map<String, Persistable> objectFromUfidCache) throws WTException {
        String range = element.getValue(RANGE);
        if (!effType.isValidRange(range)) {
            logger.warn(effClassName + ": \"" + range + "\" is not a " + effType + " range; the effectivity is not imported.");
            return false;
        }
        String target = element.getValue(TARGET_UFID);
        if (target == null || objectFromUfidCache.get(target) == null) {
            logger.warn(effClassName + ": the target " + target + " of the effectivity " + range + " is not found; the effectivity is not imported.");
            return false;
        }
        return true;
    }

    /** A new effectivity keeps the change audit text it was exported with. */
    public static void initializeEffChangeAuditValue(Persistable effectivity, IxbElement element) {
        if (effectivity instanceof Eff)
            ((Eff)effectivity).setChangeAudit(element.getValue(CHANGE_AUDIT));
    }
}
