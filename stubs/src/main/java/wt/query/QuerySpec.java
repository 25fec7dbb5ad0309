// Stand-in for the platform's query: classes (FROM), selected items, where clause and ordering, evaluated on the in-memory store.
package wt.query;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import wt.fc.Persistable;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.util.WTPropertyVetoException;

public class QuerySpec implements StatementSpec, Cloneable {

    /** The queries being evaluated on this thread with their current rows (outer queries first), for correlated sub-selects. */
    private static final ThreadLocal<Deque<Object[]>> frames = ThreadLocal.withInitial(ArrayDeque::new);

    private List<Class> classes = new ArrayList<>();
    private List<Boolean> descendants = new ArrayList<>();
    private List<ClassTableExpression> tables = new ArrayList<>();
    /** Selected items: Integer class index, or Object[] {RelationalExpression, Integer index}. */
    private List<Object> selects = new ArrayList<>();
    /** Where clause tokens: Object[] {WhereExpression, int[] indices, TableExpression[] tables}, LogicalOperator, "(" and ")". */
    private List<Object> where = new ArrayList<>();
    private List<Object[]> orderBys = new ArrayList<>();
    private boolean distinct;
    private int queryLimit = -1;
    /** Whether a row is an array of the selected items even when one item is selected. */
    private boolean querySet = true;

    /** A query built class by class: each row is an array of its selected items (see setQuerySet). */
    public QuerySpec() {
    }

    /** A query of one class: each row is the object (or the one selected item) itself. */
    public QuerySpec(Class queryClass) throws QueryException {
        appendClassList(queryClass, true);
        querySet = false;
    }

    /** A query for navigating: the target class at index 0, the link class at index 1. */
    public QuerySpec(Class targetClass, Class linkClass) throws QueryException {
        appendClassList(targetClass, true);
        appendClassList(linkClass, true);
        querySet = false;
    }

    public int appendClassList(Class queryClass, boolean selectable) throws QueryException {
        classes.add(queryClass);
        descendants.add(Boolean.TRUE);
        tables.add(new ClassTableExpression(queryClass));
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

    TableExpression getTableAt(int index) {
        return tables.get(index);
    }

    public Class getClassAt(int index) {
        return classes.get(index);
    }

    public int getFromClassCount() {
        return classes.size();
    }

    /** Whether instances of subclasses of the class at the index are found too (the default). */
    public void setDescendantsIncluded(boolean included, int index) throws WTPropertyVetoException {
        descendants.set(index, included);
    }

    public void setDescendantsIncluded(boolean included) throws WTPropertyVetoException {
        for (int i = 0; i < descendants.size(); i++) {
            descendants.set(i, included);
        }
    }

    public void setDescendantQuery(boolean included) throws WTPropertyVetoException {
        setDescendantsIncluded(included);
    }

    /** Selects or unselects the object of the class at the index. */
    public void setSelect(int index, boolean selected) {
        selects.remove(Integer.valueOf(index));
        if (selected) {
            selects.add(index);
        }
    }

    /** Without indices, a class attribute reads the first class of the FROM list that is its class. */
    public void appendSelect(RelationalExpression expression, int[] indices, boolean fromAlias) throws QueryException {
        int index = expression instanceof ClassAttribute ? Math.max(0, getFromClause().getPosition(((ClassAttribute) expression).getClassName())) : 0;
        selects.add(new Object[] { expression, indices != null && indices.length > 0 ? indices[0] : index });
    }

    public void appendSelect(RelationalExpression expression, boolean fromAlias) throws QueryException {
        appendSelect(expression, null, fromAlias);
    }

    public void appendSelectAttribute(String attribute, int index, boolean fromAlias) throws QueryException {
        appendSelect(new ClassAttribute(classes.get(index), attribute), new int[] { index }, fromAlias);
    }

    /** Selects a reference-valued attribute (such as "thePersistInfo.theObjectIdentifier"). */
    public void appendSelectReference(String attribute, int index, boolean fromAlias) throws QueryException {
        appendSelectAttribute(attribute, index, fromAlias);
    }

    /** Database tuning: nothing to tune in memory. */
    public void setAdvancedQueryEnabled(boolean enabled) {
    }

    /** Database hint: nothing to hint in memory. */
    public void appendHint(String hint) {
    }

    /** Whether rows come back from the object tables (always, in memory). */
    public void setObjectTableEnabled(boolean enabled) throws WTPropertyVetoException {
    }

    /** Whether rows are arrays of the selected items; unset, a row of one selected item is that item. */
    public void setQuerySet(boolean querySet) throws WTPropertyVetoException {
        this.querySet = querySet;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setQueryLimit(int limit) {
        this.queryLimit = limit;
    }

    private void implicitAnd() {
        if (!where.isEmpty() && !(where.get(where.size() - 1) instanceof LogicalOperator) && !"(".equals(where.get(where.size() - 1))) {
            where.add(LogicalOperator.AND);
        }
    }

    public void appendWhere(WhereExpression expression, int[] indices) throws QueryException {
        implicitAnd();
        where.add(new Object[] { expression, indices, null });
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

    /** A condition on tables of this query or of an enclosing one (a correlated sub-select). */
    public void appendWhere(WhereExpression expression, TableExpression[] tableList, String[] aliases) throws QueryException {
        implicitAnd();
        where.add(new Object[] { expression, null, tableList });
    }

    public void appendSearchCondition(SearchCondition condition) throws QueryException {
        appendWhere(condition);
    }

    public void setWhere(WhereExpression expression) throws QueryException {
        where.clear();
        appendWhere(expression);
    }

    /** The where clause as text, or null when there is none. */
    public String getWhere() {
        if (where.isEmpty()) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (Object t : where) {
            b.append(b.length() == 0 ? "" : " ").append(t instanceof Object[] ? ((Object[]) t)[0] : t);
        }
        return b.toString();
    }

    public WhereClause getWhereClause() {
        return new WhereClause();
    }

    /** The where clause of the query. */
    public class WhereClause {

        public int getCount() {
            return getConditionCount();
        }
    }

    public void appendAnd() {
        where.add(LogicalOperator.AND);
    }

    public void appendOr() {
        where.add(LogicalOperator.OR);
    }

    public void appendOpenParen() {
        implicitAnd();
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
            copy.tables = new ArrayList<>(tables);
            copy.selects = new ArrayList<>(selects);
            copy.where = new ArrayList<>(where);
            copy.orderBys = new ArrayList<>(orderBys);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a QuerySpec, CompoundQuerySpec or InflateSpec on the in-memory store. */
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
     * as soon as the where clause is false for it. A row is an array of the selected items (a
     * Persistable[] when all are objects), or the one selected item itself when the query is not a
     * query set.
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
            if (r instanceof Object[] ? x instanceof Object[] && Arrays.equals((Object[]) x, (Object[]) r) : r.equals(x)) {
                return true;
            }
        }
        return false;
    }

    private void bind(List<List<Persistable>> candidates, Object[] row, int index, List<Object[]> rows) throws QueryException {
        if (index == row.length) {
            if (Boolean.TRUE.equals(matches(row))) {
                rows.add(row.clone());
            }
            return;
        }
        for (Persistable p : candidates.get(index)) {
            row[index] = p;
            if (!Boolean.FALSE.equals(matches(row))) {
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
                Object v = ((RelationalExpression) e[0]).valueOf(row, (Integer) e[1]);
                // a numeric column comes back as BigDecimal, as the platform's database gives it
                items.add(v instanceof Number && !(v instanceof java.math.BigDecimal) ? new java.math.BigDecimal(v.toString()) : v);
                allObjects = false;
            }
        }
        if (items.size() == 1 && !querySet) {
            return items.get(0);
        }
        return allObjects ? items.toArray(new Persistable[0]) : items.toArray();
    }

    /** The where clause on the (possibly partial) row: true, false, or null when it needs unbound classes. */
    private Boolean matches(Object[] row) throws QueryException {
        if (where.isEmpty()) {
            return Boolean.TRUE;
        }
        frames.get().push(new Object[] { this, row });
        try {
            int[] pos = { 0 };
            Boolean r = or(pos, row);
            if (pos[0] != where.size()) {
                throw new QueryException("Misplaced " + where.get(pos[0]) + " in where clause");
            }
            return r;
        } finally {
            frames.get().pop();
        }
    }

    private Boolean or(int[] pos, Object[] row) throws QueryException {
        Boolean result = and(pos, row);
        while (pos[0] < where.size() && where.get(pos[0]) == LogicalOperator.OR) {
            pos[0]++;
            Boolean next = and(pos, row);
            result = Boolean.TRUE.equals(result) || Boolean.TRUE.equals(next) ? Boolean.TRUE
                    : result == null || next == null ? null : Boolean.FALSE;
        }
        return result;
    }

    private Boolean and(int[] pos, Object[] row) throws QueryException {
        Boolean result = term(pos, row);
        while (pos[0] < where.size() && where.get(pos[0]) == LogicalOperator.AND) {
            pos[0]++;
            Boolean next = term(pos, row);
            result = Boolean.FALSE.equals(result) || Boolean.FALSE.equals(next) ? Boolean.FALSE
                    : result == null || next == null ? null : Boolean.TRUE;
        }
        return result;
    }

    private Boolean term(int[] pos, Object[] row) throws QueryException {
        if (pos[0] >= where.size()) {
            throw new QueryException("Incomplete where clause");
        }
        Object token = where.get(pos[0]++);
        if ("(".equals(token)) {
            Boolean r = pos[0] < where.size() && ")".equals(where.get(pos[0])) ? Boolean.TRUE : or(pos, row);
            if (pos[0] >= where.size() || !")".equals(where.get(pos[0]))) {
                throw new QueryException("Unbalanced parentheses in where clause");
            }
            pos[0]++;
            return r;
        }
        if (!(token instanceof Object[])) {
            throw new QueryException("Misplaced " + token + " in where clause");
        }
        Object[] e = (Object[]) token;
        WhereExpression expression = (WhereExpression) e[0];
        int[] indices = (int[]) e[1];
        Object[] values = row;
        if (e[2] != null) {
            TableExpression[] list = (TableExpression[]) e[2];
            values = Arrays.copyOf(row, row.length + list.length);
            indices = new int[list.length];
            for (int k = 0; k < list.length; k++) {
                indices[k] = row.length + k;
                values[row.length + k] = objectOf(list[k]);
            }
        }
        boolean nested = !(expression instanceof SearchCondition) || ((SearchCondition) expression).hasSubSelect();
        if (nested) {
            for (Object v : values) {
                if (v == null) {
                    return null;
                }
            }
            if (!outerRowsBound()) {
                return null;
            }
        } else {
            for (int i : indices == null ? new int[] { 0 } : indices) {
                if (i >= 0 && i < values.length && values[i] == null) {
                    return null;
                }
            }
        }
        return expression.matches(values, indices);
    }

    /** Whether the rows of the enclosing queries are complete (a nested condition may read any of them). */
    private static boolean outerRowsBound() {
        boolean first = true;
        for (Object[] frame : frames.get()) {
            if (!first) {
                for (Object o : (Object[]) frame[1]) {
                    if (o == null) {
                        return false;
                    }
                }
            }
            first = false;
        }
        return true;
    }

    /** The current object of the table in this query or an enclosing one. */
    private static Object objectOf(TableExpression table) throws QueryException {
        for (Object[] frame : frames.get()) {
            QuerySpec spec = (QuerySpec) frame[0];
            int i = spec.tables.indexOf(table);
            if (i >= 0) {
                return ((Object[]) frame[1])[i];
            }
        }
        throw new QueryException("The table is not in this query or an enclosing one");
    }
}
