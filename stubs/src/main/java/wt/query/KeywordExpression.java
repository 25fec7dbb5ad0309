// Stand-in for the platform's SQL keyword used as a value (NULL).
package wt.query;

public class KeywordExpression implements ColumnExpression {

    public static final KeywordExpression NULL = new KeywordExpression("NULL");

    private final String keyword;

    private KeywordExpression(String keyword) {
        this.keyword = keyword;
    }

    public Object valueOf(Object[] row, int classIndex) {
        return null;
    }

    public boolean readsRow() {
        return false;
    }

    public String toString() {
        return keyword;
    }
}
