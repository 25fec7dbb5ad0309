// Stand-in for the platform's query: classes (FROM), selected items, where clause and ordering, evaluated on the in-memory store.
package wt.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import wt.fc.Persistable;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;

public class QuerySpec implements StatementSpec, Cloneable {

    private List<Class> classes = new ArrayList<>();
    private List<Boolean> descendants = new ArrayList<>();
    /** Selected items: Integer class index, or Object[] {RelationalExpression, Integer index}. */
    private List<Object> selects = new ArrayList<>();
    /** Where clause tokens: Object[] {WhereExpression, int[] indices}, LogicalOperator, "(" and ")". */
    private List<Object> where = new ArrayList<>();
    private List<Object[]> orderBys = new ArrayList<>();
    private boolean distinct;
    private int queryLimit = -1;

    public QuerySpec() {
    }

    public QuerySpec(Class queryClass) throws QueryException {
        appendClassList(queryClass, true);
    }

    /** A query of the links of the link class with the class at each end. */
    public QuerySpec(Class targetClass, Class linkClass) throws QueryException {
        appendClassList(targetClass, true);
        appendClassList(linkClass, false);
    }

    public int appendClassList(Class queryClass, boolean selectable) throws QueryException {
        classes.add(queryClass);
        descendants.add(Boolean.TRUE);
        int index = classes.size() - 1;
        if (selectable) {
            selects.add(index);
        }
        return index;
    }

    public int addClassList(Class queryClass, boolean selectable) throws QueryException {
        return appendClassList(queryClass, selectable);
    }

    public FromClause getFromClause() {
        return new FromClause(this);
    }

    public Class getClassAt(int index) {
        return classes.get(index);
    }

    public int getFromClassCount() {
        return classes.size();
    }

    public void setDescendantsIncluded(boolean included, int index) throws QueryException {
        descendants.set(index, included);
    }

    public void setDescendantsIncluded(boolean included) throws QueryException {
        for (int i = 0; i < descendants.size(); i++) {
            descendants.set(i, included);
        }
    }

    public void appendSelect(RelationalExpression expression, int[] indices, boolean fromAlias) throws QueryException {
        selects.add(new Object[] { expression, indices != null && indices.length > 0 ? indices[0] : 0 });
    }

    public void appendSelect(RelationalExpression expression, boolean fromAlias) throws QueryException {
        appendSelect(expression, null, fromAlias);
    }

    public void appendSelectAttribute(String attribute, int index, boolean fromAlias) throws QueryException {
        appendSelect(new ClassAttribute(classes.get(index), attribute), new int[] { index }, fromAlias);
    }

    public void setAdvancedQueryEnabled(boolean enabled) {
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setQueryLimit(int limit) {
        this.queryLimit = limit;
    }

    public void appendWhere(WhereExpression expression, int[] indices) throws QueryException {
        if (!where.isEmpty() && !(where.get(where.size() - 1) instanceof LogicalOperator) && !"(".equals(where.get(where.size() - 1))) {
            where.add(LogicalOperator.AND);
        }
        where.add(new Object[] { expression, indices });
    }

    public void appendWhere(WhereExpression expression) throws QueryException {
        appendWhere(expression, new int[] { 0 });
    }

    public void appendWhere(WhereExpression expression, int index) throws QueryException {
        appendWhere(expression, new int[] { index });
    }

    public void appendWhere(WhereExpression expression, int leftIndex, int rightIndex) throws QueryException {
        appendWhere(expression, new int[] { leftIndex, rightIndex });
    }

    public void appendSearchCondition(SearchCondition condition) throws QueryException {
        appendWhere(condition);
    }

    public void setWhere(WhereExpression expression) throws QueryException {
        where.clear();
        appendWhere(expression);
    }

    public WhereExpression getWhere() {
        if (where.isEmpty()) {
            return null;
        }
        List<Object> tokens = where;
        return (row, indices) -> evaluate(tokens, row);
    }

    public void appendAnd() {
        where.add(LogicalOperator.AND);
    }

    public void appendOr() {
        where.add(LogicalOperator.OR);
    }

    public void appendOpenParen() {
        if (!where.isEmpty() && !(where.get(where.size() - 1) instanceof LogicalOperator) && !"(".equals(where.get(where.size() - 1))) {
            where.add(LogicalOperator.AND);
        }
        where.add("(");
    }

    public void appendCloseParen() {
        where.add(")");
    }

    /** The number of conditions in the where clause. */
    public int getConditionCount() {
        int n = 0;
        for (Object t : where) {
            n += t instanceof Object[] ? 1 : 0;
        }
        return n;
    }

    public void appendOrderBy(OrderBy orderBy, int[] indices) throws QueryException {
        orderBys.add(new Object[] { orderBy, indices != null && indices.length > 0 ? indices[0] : 0 });
    }

    public void appendOrderBy(OrderBy orderBy, int index) throws QueryException {
        appendOrderBy(orderBy, new int[] { index });
    }

    public Object clone() {
        try {
            QuerySpec copy = (QuerySpec) super.clone();
            copy.classes = new ArrayList<>(classes);
            copy.descendants = new ArrayList<>(descendants);
            copy.selects = new ArrayList<>(selects);
            copy.where = new ArrayList<>(where);
            copy.orderBys = new ArrayList<>(orderBys);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a QuerySpec or CompoundQuerySpec on the in-memory store. */
    public static List<Object> evaluate(StatementSpec spec) throws QueryException {
        if (spec instanceof CompoundQuerySpec) {
            return ((CompoundQuerySpec) spec).evaluate();
        }
        if (spec instanceof wt.pds.InflateSpec) {
            List<Object> found = new ArrayList<>();
            for (Object k : ((wt.pds.InflateSpec) spec).getKeys()) {
                Object oid = k instanceof wt.fc.WTReference ? ((wt.fc.WTReference) k).getKey() : k;
                Persistable p = PersistentObjectManager.getPom().get((wt.fc.ObjectIdentifier) oid);
                if (p != null) {
                    found.add(p);
                }
            }
            return found;
        }
        return ((QuerySpec) spec).evaluate();
    }

    /**
     * Binds each class index to the stored instances of its class in turn, dropping a partial row
     * as soon as the where clause is false for it. A row is the selected object or value when one
     * item is selected, else an array of them (a Persistable[] when all are objects).
     */
    public List<Object> evaluate() throws QueryException {
        List<List<Persistable>> candidates = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            List<Persistable> all = PersistentObjectManager.getPom().getObjects(classes.get(i));
            if (!descendants.get(i)) {
                Class exact = classes.get(i);
                all.removeIf(p -> p.getClass() != exact);
            }
            candidates.add(all);
        }
        List<Object[]> rows = new ArrayList<>();
        bind(candidates, new Object[classes.size()], 0, rows);
        for (int o = orderBys.size() - 1; o >= 0; o--) {
            OrderBy by = (OrderBy) orderBys.get(o)[0];
            int index = (Integer) orderBys.get(o)[1];
            Comparator<Object[]> c = (a, b) -> {
                try {
                    Object x = by.expression.valueOf(a, index);
                    Object y = by.expression.valueOf(b, index);
                    return x == null ? (y == null ? 0 : -1) : y == null ? 1 : Values.compare(x, y, true);
                } catch (QueryException e) {
                    throw new IllegalStateException(e);
                }
            };
            rows.sort(by.descending ? c.reversed() : c);
        }
        List<Object> result = new ArrayList<>();
        for (Object[] row : rows) {
            Object r = select(row);
            if (distinct && contains(result, r)) {
                continue;
            }
            result.add(r);
            if (queryLimit > 0 && result.size() >= queryLimit) {
                break;
            }
        }
        return result;
    }

    private static boolean contains(List<Object> rows, Object r) {
        for (Object x : rows) {
            if (r instanceof Object[] ? x instanceof Object[] && java.util.Arrays.equals((Object[]) x, (Object[]) r) : r.equals(x)) {
                return true;
            }
        }
        return false;
    }

    private void bind(List<List<Persistable>> candidates, Object[] row, int index, List<Object[]> rows) throws QueryException {
        if (index == row.length) {
            if (!Boolean.FALSE.equals(evaluate(where, row))) {
                rows.add(row.clone());
            }
            return;
        }
        for (Persistable p : candidates.get(index)) {
            row[index] = p;
            if (!Boolean.FALSE.equals(evaluate(where, row))) {
                bind(candidates, row, index + 1, rows);
            }
        }
        row[index] = null;
    }

    private Object select(Object[] row) throws QueryException {
        List<Object> items = new ArrayList<>();
        boolean allObjects = true;
        for (Object s : selects) {
            if (s instanceof Integer) {
                items.add(row[(Integer) s]);
            } else {
                Object[] e = (Object[]) s;
                items.add(((RelationalExpression) e[0]).valueOf(row, (Integer) e[1]));
                allObjects = false;
            }
        }
        if (items.size() == 1) {
            return items.get(0);
        }
        return allObjects ? items.toArray(new Persistable[0]) : items.toArray();
    }

    /** Evaluates the tokens: AND binds closer than OR; null while a needed class is unbound. */
    static Boolean evaluate(List<Object> tokens, Object[] row) throws QueryException {
        int[] pos = { 0 };
        return tokens.isEmpty() ? Boolean.TRUE : or(tokens, pos, row);
    }

    private static Boolean or(List<Object> t, int[] pos, Object[] row) throws QueryException {
        Boolean result = and(t, pos, row);
        while (pos[0] < t.size() && t.get(pos[0]) == LogicalOperator.OR) {
            pos[0]++;
            Boolean next = and(t, pos, row);
            result = Boolean.TRUE.equals(result) || Boolean.TRUE.equals(next) ? Boolean.TRUE
                    : result == null || next == null ? null : Boolean.FALSE;
        }
        return result;
    }

    private static Boolean and(List<Object> t, int[] pos, Object[] row) throws QueryException {
        Boolean result = term(t, pos, row);
        while (pos[0] < t.size() && t.get(pos[0]) == LogicalOperator.AND) {
            pos[0]++;
            Boolean next = term(t, pos, row);
            result = Boolean.FALSE.equals(result) || Boolean.FALSE.equals(next) ? Boolean.FALSE
                    : result == null || next == null ? null : Boolean.TRUE;
        }
        return result;
    }

    private static Boolean term(List<Object> t, int[] pos, Object[] row) throws QueryException {
        if (pos[0] >= t.size()) {
            throw new QueryException("Incomplete where clause");
        }
        Object token = t.get(pos[0]++);
        if ("(".equals(token)) {
            Boolean r = pos[0] < t.size() && ")".equals(t.get(pos[0])) ? Boolean.TRUE : or(t, pos, row);
            if (pos[0] >= t.size() || !")".equals(t.get(pos[0]))) {
                throw new QueryException("Unbalanced parentheses in where clause");
            }
            pos[0]++;
            return r;
        }
        if (!(token instanceof Object[])) {
            throw new QueryException("Misplaced " + token + " in where clause");
        }
        Object[] e = (Object[]) token;
        int[] indices = (int[]) e[1];
        if (indices != null) {
            for (int i : indices) {
                if (i >= 0 && i < row.length && row[i] == null) {
                    return null;
                }
            }
        }
        return ((WhereExpression) e[0]).matches(row, indices);
    }
}
