// Stand-in for the platform's attribute condition of a parsed definition rule statement.
package wt.epm.alternaterep.parser.ast;

public abstract class AttributeExpression {
}
