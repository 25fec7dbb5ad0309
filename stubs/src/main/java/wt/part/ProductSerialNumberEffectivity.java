// Stand-in for the platform's product effectivity of SERIAL_NUMBER ranges (in force for the target).
package wt.part;

import wt.eff.Eff;
import wt.eff.format.EffType;

public class ProductSerialNumberEffectivity extends Eff {

    private static final long serialVersionUID = 1L;

    public ProductSerialNumberEffectivity() {
        super(EffType.SERIAL_NUMBER);
    }

    public static ProductSerialNumberEffectivity newProductSerialNumberEffectivity() {
        return new ProductSerialNumberEffectivity();
    }
}
