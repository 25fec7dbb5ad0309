// Stand-in for the platform's variation 1 of a view-managed version; its values come from the bundle wt.vc.views.Variation1RB.
package wt.vc.views;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class Variation1 extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static Variation1 toVariation1(String value) throws WTInvalidParameterException {
        return (Variation1) toEnumeratedType(value, valueSetOf(Variation1.class, null));
    }
}
