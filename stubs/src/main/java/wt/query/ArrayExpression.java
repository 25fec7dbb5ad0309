// Stand-in for the platform's list of constant values in a query (the right side of IN).
package wt.query;

import wt.util.WTPropertyVetoException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArrayExpression implements RelationalExpression {

    private final List<Object> values = new ArrayList<>();

    /** Takes an array of objects or of primitives. */
    public ArrayExpression(Object array) {
        for (int i = 0; i < Array.getLength(array); i++) {
            values.add(Array.get(array, i));
        }
    }

    /** Database tuning of large IN lists: nothing to tune in memory. */
    public void setBindOptimizationEnabled(boolean enabled) {
    }

    public void setBindOptimizationThreshold(int threshold) throws WTPropertyVetoException {
    }

    public String toString() {
        return values.toString();
    }

    public Object valueOf(Object[] row, int classIndex) {
        return values;
    }

    public boolean readsRow() {
        return false;
    }
}
