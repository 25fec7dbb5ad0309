// Stand-in for the platform's comparison of one attribute (or CAD parameter) with a value in a parsed statement.
package wt.epm.alternaterep.parser.ast;

public class RelationalAttributeExpression extends AttributeExpression {
    private final String name;
    private final String value;
    private final String operator;
    private final boolean parameter;

    public RelationalAttributeExpression(String name, String value, String operator, boolean parameter) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return (parameter ? "PARAM " : "ATTR ") + name + " " + operator + (value == null ? "" : " " + value);
    }
}
