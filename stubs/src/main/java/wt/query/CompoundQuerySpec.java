// Stand-in for the platform's combination of queries by a set operator (UNION, INTERSECT, MINUS).
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.pds.StatementSpec;
import wt.util.WTPropertyVetoException;

public class CompoundQuerySpec implements StatementSpec {

    private SetOperator setOperator = SetOperator.UNION;
    private final List<StatementSpec> components = new ArrayList<>();

    /**
     * Both of these setters have empty bodies here: the platform uses these flags when it builds
     * the SQL of the compound query, and this stub builds no SQL.
     */
    public void setIncludeNestedParantheses(boolean include) {
    }

    public void setAdvancedQueryEnabled(boolean enabled) {
    }

    public void setSetOperator(SetOperator setOperator) throws WTPropertyVetoException {
        this.setOperator = setOperator;
    }

    public void addComponent(StatementSpec component) throws QueryException {
        components.add(component);
    }

    List<Object> evaluate() throws QueryException {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < components.size(); i++) {
            List<Object> next = QuerySpec.evaluate(components.get(i));
            if (i == 0) {
                rows.addAll(next);
            } else if (setOperator == SetOperator.INTERSECT) {
                rows.retainAll(next);
            } else if (setOperator == SetOperator.MINUS) {
                rows.removeAll(next);
            } else {
                rows.addAll(next);
            }
        }
        if (setOperator != SetOperator.UNION_ALL) {
            List<Object> unique = new ArrayList<>();
            for (Object r : rows) {
                if (!unique.contains(r)) {
                    unique.add(r);
                }
            }
            rows = unique;
        }
        return rows;
    }
}
