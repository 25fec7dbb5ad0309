// Stand-in for the platform's kind of file vault host: a plain node or a cluster node (values in FvHostTypeRB).
package wt.fv;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class FvHostType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static final FvHostType NODE = value("NODE");

    public static final FvHostType CLUSTER_NODE = value("CLUSTER_NODE");

    public static FvHostType toFvHostType(String value) throws WTInvalidParameterException {
        return (FvHostType) toEnumeratedType(value, valueSetOf(FvHostType.class, null));
    }

    private static FvHostType value(String value) {
        try {
            return toFvHostType(value);
        } catch (WTInvalidParameterException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
