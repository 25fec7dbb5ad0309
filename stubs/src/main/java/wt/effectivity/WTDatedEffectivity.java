// Stand-in for the platform's product effectivity of date ranges (in force for the target).
package wt.effectivity;

import wt.eff.Eff;
import wt.eff.format.EffType;

public class WTDatedEffectivity extends Eff {

    private static final long serialVersionUID = 1L;

    public WTDatedEffectivity() {
        super(EffType.DATE);
    }

    public static WTDatedEffectivity newWTDatedEffectivity() {
        return new WTDatedEffectivity();
    }
}
