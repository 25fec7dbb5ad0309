// Stand-in for the platform's measurement: a value with its precision and units.
package wt.units;

import java.io.Serializable;

public class Unit implements Serializable {
    private static final long serialVersionUID = 1L;
    private final double value;
    private final int precision;
    private final String units;

    public Unit(double value, int precision, String units) {
        this.value = value;
        this.precision = precision;
        this.units = units;
    }

    /** A measurement with no precision given. */
    public Unit(double value, String units) {
        this(value, -1, units);
    }

    public String getUnits() {
        return units;
    }

    private static final java.util.List<String> BASE = java.util.Arrays.asList("m", "g", "s", "A", "K", "mol", "cd", "N", "Pa", "J", "W", "V", "Hz");
    private static final String PREFIXES = "pnumcdkMG";
    private static final double[] FACTORS = { 1e-12, 1e-9, 1e-6, 1e-3, 1e-2, 1e-1, 1e3, 1e6, 1e9 };

    /**
     * The value in canonical (SI base) units: a base unit with a prefix is scaled ("2.5 mm" gives
     * 0.0025) and grams are taken as kilograms; other units are taken as they are.
     */
    public double getValue() {
        String base = units == null ? "" : units;
        double factor = 1;
        if (!BASE.contains(base) && base.length() > 1 && PREFIXES.indexOf(base.charAt(0)) >= 0 && BASE.contains(base.substring(1))) {
            factor = FACTORS[PREFIXES.indexOf(base.charAt(0))];
            base = base.substring(1);
        }
        return value * factor * (base.equals("g") ? 1e-3 : 1);
    }
}
