// Stand-in for the platform's pending effectivity of MSN ranges.
package wt.eff;

import wt.eff.format.EffType;

public class PendingMSNEffectivity extends Eff implements PendingEff {

    private static final long serialVersionUID = 1L;

    public PendingMSNEffectivity() {
        super(EffType.MANUFACTURING_SEQUENCE_NUMBER);
    }

    public static PendingMSNEffectivity newPendingMSNEffectivity() {
        return new PendingMSNEffectivity();
    }
}
