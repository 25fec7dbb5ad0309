// Stand-in for the platform's numeric helpers of the client widgets: counts the significant figures of a number as typed.
package wt.clients.widgets;

public class NumericToolkit {

    /**
     * The significant figures of the number's text: its digits without leading zeros (and without
     * the exponent); trailing zeros of a number without a decimal point do not count.
     */
    public static int countSigFigs(String number) {
        String digits = number.trim().replaceFirst("^[+-]", "").replaceFirst("[eE].*$", "");
        boolean point = digits.indexOf('.') >= 0;
        digits = digits.replace(".", "").replaceFirst("^0+", "");
        if (!point) {
            digits = digits.replaceFirst("0+$", "");
        }
        return digits.length();
    }
}
