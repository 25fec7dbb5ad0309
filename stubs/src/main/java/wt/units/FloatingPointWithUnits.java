// Stand-in for the platform's floating point value carrying its measurement units.
package wt.units;

import com.ptc.core.meta.common.FloatingPoint;

public class FloatingPointWithUnits extends FloatingPoint {
    private static final long serialVersionUID = 1L;
    private final Unit unit;

    public FloatingPointWithUnits(Unit unit) {
        super(unit.getValue(), -1);
        this.unit = unit;
    }

    public String getUnits() {
        return unit.getUnits();
    }
}
