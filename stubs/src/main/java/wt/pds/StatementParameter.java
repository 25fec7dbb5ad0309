// Stand-in for the platform's typed parameter of a database procedure call.
package wt.pds;

import wt.introspection.ClassInfo;

public class StatementParameter {

    private final Object value;
    private final ClassInfo type;

    protected StatementParameter(Object value, ClassInfo type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public ClassInfo getType() {
        return type;
    }
}
