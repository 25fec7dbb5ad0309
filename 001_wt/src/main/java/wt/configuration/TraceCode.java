package wt.configuration;

import wt.util.WTInvalidParameterException;

/**
 * How the iteration a traceable link leads to is traced in a product instance: untraced, or by
 * serial or lot number. The values are listed in the resource TraceCodeRB.
 */
public class TraceCode extends _TraceCode {

    static final long serialVersionUID = 1;

    public static final TraceCode UNTRACED = value("0");

    private static TraceCode value(String s) {
        try {
            return toTraceCode(s);
        } catch (WTInvalidParameterException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
