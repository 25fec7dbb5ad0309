// Stand-in for the platform's variation 2 of a view-managed version; its values come from the bundle wt.vc.views.Variation2RB.
package wt.vc.views;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class Variation2 extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static Variation2 toVariation2(String value) throws WTInvalidParameterException {
        return (Variation2) toEnumeratedType(value, valueSetOf(Variation2.class, null));
    }
}
