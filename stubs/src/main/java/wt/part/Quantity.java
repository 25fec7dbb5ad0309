// Stand-in for the platform's quantity of a usage: an amount in a unit.
package wt.part;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds an amount and a unit. newQuantity() gives 1.0 ea, and equals compares amounts with == and
 * units with Objects.equals.
 */
public class Quantity implements Serializable {

    private static final long serialVersionUID = 1L;

    private double amount;
    private QuantityUnit unit;

    /** One each. */
    public static Quantity newQuantity() {
        return newQuantity(1.0, QuantityUnit.EA);
    }

    public static Quantity newQuantity(double amount, QuantityUnit unit) {
        Quantity q = new Quantity();
        q.amount = amount;
        q.unit = unit;
        return q;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public QuantityUnit getUnit() {
        return unit;
    }

    public void setUnit(QuantityUnit unit) {
        this.unit = unit;
    }

    public boolean equals(Object o) {
        return o instanceof Quantity && ((Quantity) o).amount == amount && Objects.equals(((Quantity) o).unit, unit);
    }

    public int hashCode() {
        return Double.hashCode(amount) * 31 + Objects.hashCode(unit);
    }
}
