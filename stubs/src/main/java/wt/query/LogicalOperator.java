// Stand-in for the platform's logical operators joining where-clause conditions.
package wt.query;

public final class LogicalOperator {

    public static final LogicalOperator AND = new LogicalOperator("AND");
    public static final LogicalOperator OR = new LogicalOperator("OR");

    private final String name;

    private LogicalOperator(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
