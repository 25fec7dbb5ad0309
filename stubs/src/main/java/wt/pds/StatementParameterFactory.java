// Stand-in for the platform's factory of procedure call parameters.
package wt.pds;

import wt.introspection.ClassInfo;

public class StatementParameterFactory {

    private static final StatementParameterFactory INSTANCE = new StatementParameterFactory();

    public static StatementParameterFactory getInstance() {
        return INSTANCE;
    }

    public StatementParameter newStatementParameter(Object value, ClassInfo type) {
        return new StatementParameter(value, type);
    }

    public StatementParameter newStatementParameter(Object value) {
        return new StatementParameter(value, null);
    }

    /** An array parameter of the named database array type of the named element type. */
    public StatementParameter newArrayStatementParameter(String arrayType, Object[][] values, String elementType) {
        return new StatementParameter(values, null);
    }
}
