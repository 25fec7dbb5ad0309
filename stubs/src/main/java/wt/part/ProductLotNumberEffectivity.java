// Stand-in for the platform's product effectivity of LOT_NUMBER ranges (in force for the target).
package wt.part;

import wt.eff.Eff;
import wt.eff.format.EffType;

public class ProductLotNumberEffectivity extends Eff {

    private static final long serialVersionUID = 1L;

    public ProductLotNumberEffectivity() {
        super(EffType.LOT_NUMBER);
    }

    public static ProductLotNumberEffectivity newProductLotNumberEffectivity() {
        return new ProductLotNumberEffectivity();
    }
}
