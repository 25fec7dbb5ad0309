// Stand-in for the platform's pending effectivity of DATE ranges.
package wt.eff;

import wt.eff.format.EffType;

public class PendingDateEffectivity extends Eff implements PendingEff {

    private static final long serialVersionUID = 1L;

    public PendingDateEffectivity() {
        super(EffType.DATE);
    }

    public static PendingDateEffectivity newPendingDateEffectivity() {
        return new PendingDateEffectivity();
    }
}
