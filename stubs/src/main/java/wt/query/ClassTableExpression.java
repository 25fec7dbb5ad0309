// Stand-in for the platform's table of a persistent class.
package wt.query;

public class ClassTableExpression extends TableExpression {

    private final Class queryClass;

    public ClassTableExpression(Class queryClass) {
        this.queryClass = queryClass;
    }

    public Class getQueryClass() {
        return queryClass;
    }
}
