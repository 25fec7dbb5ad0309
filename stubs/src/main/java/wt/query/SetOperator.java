// Stand-in for the platform's set operators joining queries.
package wt.query;

public final class SetOperator {

    public static final SetOperator UNION = new SetOperator("UNION");
    public static final SetOperator UNION_ALL = new SetOperator("UNION ALL");
    public static final SetOperator INTERSECT = new SetOperator("INTERSECT");
    public static final SetOperator MINUS = new SetOperator("MINUS");

    private final String name;

    private SetOperator(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
