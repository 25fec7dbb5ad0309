// Stand-in for the platform's floating point attribute value: a value and its significant digits.
package com.ptc.core.meta.common;

import java.io.Serializable;

public class FloatingPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;
    private final int precision;

    /** Zero, with no significant digits given. */
    public FloatingPoint() {
        this(0.0, -1);
    }

    public FloatingPoint(double value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    public double getDouble() {
        return value;
    }

    public String toString() {
        return precision < 0 ? String.valueOf(value) : String.format("%." + precision + "g", value);
    }
}
