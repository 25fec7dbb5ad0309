// Stand-in for the platform's pending effectivity of SERIAL_NUMBER ranges.
package wt.eff;

import wt.eff.format.EffType;

public class PendingSerialNumberEffectivity extends Eff implements PendingEff {

    private static final long serialVersionUID = 1L;

    public PendingSerialNumberEffectivity() {
        super(EffType.SERIAL_NUMBER);
    }

    public static PendingSerialNumberEffectivity newPendingSerialNumberEffectivity() {
        return new PendingSerialNumberEffectivity();
    }
}
