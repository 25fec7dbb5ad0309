// Stand-in for the platform's parsed definition rule statement (the root of the statement parser's tree).
package wt.epm.alternaterep.parser.ast;

public abstract class StatementInfo {
}
