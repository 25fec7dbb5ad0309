// Stand-in for the platform's workflow variable: name, type name and value.
package wt.workflow.engine;

import java.io.Serializable;

public class WfVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String typeName;
    private Object value;

    public WfVariable(String name, String typeName, Object value) {
        this.name = name;
        this.typeName = typeName;
        this.value = value;
    }

    public String getName() { return name; }
    public String getTypeName() { return typeName; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
}
