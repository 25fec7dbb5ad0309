// Stand-in for the platform's parsed attribute statement: the condition it selects by.
package wt.epm.alternaterep.parser.ast;

public class AttributeDelegateStatementInfo extends StatementInfo {
    private final AttributeExpression expression;

    public AttributeDelegateStatementInfo(AttributeExpression expression) {
        this.expression = expression;
    }

    @Override
    public String toString() {
        return "ATTRIBUTE " + expression;
    }
}
