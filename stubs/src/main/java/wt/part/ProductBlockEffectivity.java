// Stand-in for the platform's product effectivity of BLOCK ranges (in force for the target).
package wt.part;

import wt.eff.Eff;
import wt.eff.format.EffType;

public class ProductBlockEffectivity extends Eff {

    private static final long serialVersionUID = 1L;

    public ProductBlockEffectivity() {
        super(EffType.BLOCK);
    }

    public static ProductBlockEffectivity newProductBlockEffectivity() {
        return new ProductBlockEffectivity();
    }
}
