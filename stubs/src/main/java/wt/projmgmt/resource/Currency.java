// Stand-in for the platform's amount of money in a currency.
package wt.projmgmt.resource;

import java.io.Serializable;

public class Currency implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;
    private final String code;

    public Currency(double value, String code) {
        this.value = value;
        this.code = code;
    }

    public String toString() {
        return value + " " + code;
    }
}
