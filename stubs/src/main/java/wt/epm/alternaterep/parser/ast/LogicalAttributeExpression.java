// Stand-in for the platform's AND/OR of two attribute conditions of a parsed statement.
package wt.epm.alternaterep.parser.ast;

public class LogicalAttributeExpression extends AttributeExpression {
    private final String operator;
    private final AttributeExpression left;
    private final AttributeExpression right;

    public LogicalAttributeExpression(String operator, AttributeExpression left, AttributeExpression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    @Override
    public String toString() {
        return "(" + left + " " + operator + " " + right + ")";
    }
}
