// Stand-in for the platform's product effectivity of MSN ranges (in force for the target).
package wt.part;

import wt.eff.Eff;
import wt.eff.format.EffType;

public class ProductMSNEffectivity extends Eff {

    private static final long serialVersionUID = 1L;

    public ProductMSNEffectivity() {
        super(EffType.MANUFACTURING_SEQUENCE_NUMBER);
    }

    public static ProductMSNEffectivity newProductMSNEffectivity() {
        return new ProductMSNEffectivity();
    }
}
