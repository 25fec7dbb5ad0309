// Stand-in for the platform's pending effectivity of LOT_NUMBER ranges.
package wt.eff;

import wt.eff.format.EffType;

public class PendingLotNumberEffectivity extends Eff implements PendingEff {

    private static final long serialVersionUID = 1L;

    public PendingLotNumberEffectivity() {
        super(EffType.LOT_NUMBER);
    }

    public static PendingLotNumberEffectivity newPendingLotNumberEffectivity() {
        return new PendingLotNumberEffectivity();
    }
}
