// Stand-in for the platform's JDBC connection to its datastore: queries (SELECT) evaluated on the objects of the in-memory store, read as tables.
package wt.pom;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.query.QuerySpec;
import wt.util.WTException;

/**
 * A table is a persistent class by its simple name (epmdocument: EPMDocument objects). Columns:
 * ida2a2 is the object's id; ida3&lt;name&gt; and classnamekey&lt;name&gt; are the id and class of the
 * reference property whose name starts with &lt;name&gt; (ida3a3, ida3b3: the first, second reference
 * field of the class); any other column is the property of that name, case ignored. Understood:
 * SELECT items FROM tables or (subqueries) with aliases, WHERE with AND, OR, NOT, [NOT] EXISTS,
 * comparisons and IN, ORDER BY. Rows are read, not written.
 */
public class StoreConnection {

    /**
     * A JDBC connection serves createStatement, rollback and the rest. This one answers only
     * prepareStatement, close, commit and isClosed, and throws SQLException for any other method.
     * Commit and close do nothing, and isClosed gives false even after close, where JDBC gives
     * true.
     */
    public static Connection open() {
        return (Connection) Proxy.newProxyInstance(StoreConnection.class.getClassLoader(), new Class[] { Connection.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "prepareStatement":
                        return statement(new Parser((String) args[0]).query());
                    case "close":
                    case "commit":
                        return null;
                    case "isClosed":
                        return false;
                    default:
                        throw new SQLException("Not supported by the store connection: " + method.getName());
                    }
                });
    }

    /**
     * Unlike a JDBC PreparedStatement, it answers only executeQuery and close, so setString and
     * the other setters throw. Values must therefore be written into the SQL text, and a ?
     * placeholder is rejected by the parser. Each executeQuery runs the query again over the
     * store's current objects.
     */
    private static PreparedStatement statement(Select select) {
        return (PreparedStatement) Proxy.newProxyInstance(StoreConnection.class.getClassLoader(), new Class[] { PreparedStatement.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "executeQuery":
                        return resultSet(select.run(new HashMap<String, Map<String, Object>>()));
                    case "close":
                        return null;
                    default:
                        throw new SQLException("Not supported by the store connection: " + method.getName());
                    }
                });
    }

    /**
     * Rows are read by column index only. getString or getLong with a label fails on the Integer
     * cast, and getters such as getInt or getObject throw, where JDBC takes labels and indexes for
     * every getter.
     */
    private static ResultSet resultSet(List<Object[]> rows) {
        int[] at = { -1 };
        Object[] last = { null };
        return (ResultSet) Proxy.newProxyInstance(StoreConnection.class.getClassLoader(), new Class[] { ResultSet.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "next":
                        return ++at[0] < rows.size();
                    case "getString":
                        last[0] = rows.get(at[0])[(Integer) args[0] - 1];
                        return last[0] == null ? null : last[0].toString();
                    case "getLong":
                        last[0] = rows.get(at[0])[(Integer) args[0] - 1];
                        return last[0] == null ? 0L : ((Number) last[0]).longValue();
                    case "wasNull":
                        return last[0] == null;
                    case "close":
                        return null;
                    default:
                        throw new SQLException("Not supported by the store connection: " + method.getName());
                    }
                });
    }

    // ---- tables ----

    /** The stored objects of the class whose simple name is the table's. */
    static List<Object> table(String name) throws SQLException {
        List<Object> rows = new ArrayList<Object>();
        try {
            for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Persistable.class)); qr.hasMoreElements();) {
                Object o = qr.nextElement();
                if (o.getClass().getSimpleName().equalsIgnoreCase(name)) {
                    rows.add(o);
                }
            }
        } catch (WTException e) {
            throw new SQLException(e);
        }
        return rows;
    }

    /** The column's value on a stored object. */
    static Object column(Object object, String column) throws SQLException {
        String c = column.toLowerCase();
        if (c.equals("ida2a2")) {
            return id(object);
        }
        boolean idOf = c.startsWith("ida3"), classOf = c.startsWith("classnamekey");
        if (idOf || classOf) {
            Object ref = reference(object, c.substring(idOf ? 4 : 12));
            ObjectIdentifier key = ref == null ? null : (ObjectIdentifier) ((WTReference) ref).getKey();
            return key == null ? null : idOf ? (Object) key.getId() : key.getClassname();
        }
        for (Method m : object.getClass().getMethods()) {
            String n = m.getName().toLowerCase();
            if (m.getParameterCount() == 0 && (n.equals("get" + c) || n.equals("is" + c))) {
                try {
                    Object v = m.invoke(object);
                    return v instanceof Persistable ? id(v) : v;
                } catch (ReflectiveOperationException e) {
                    throw new SQLException(e);
                }
            }
        }
        throw new SQLException("No column " + column + " on " + object.getClass().getName());
    }

    private static Long id(Object object) {
        ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier((Persistable) object);
        return oid == null ? null : oid.getId();
    }

    /** The reference property named by the column's rest: a name prefix, or "a3", "b3"... for the first, second reference field. */
    private static Object reference(Object object, String rest) throws SQLException {
        List<Field> refs = new ArrayList<Field>();
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> k = object.getClass(); k != null; k = k.getSuperclass()) {
            chain.add(0, k);
        }
        for (Class<?> k : chain) {
            for (Field f : k.getDeclaredFields()) {
                if (WTReference.class.isAssignableFrom(f.getType())) {
                    refs.add(f);
                }
            }
        }
        Field field = null;
        if (rest.length() == 2 && rest.charAt(1) == '3' && Character.isLetter(rest.charAt(0))) {
            List<Field> own = new ArrayList<Field>();
            for (Field f : refs) {
                if (f.getDeclaringClass().getSimpleName().equals("_" + object.getClass().getSimpleName())) {
                    own.add(f);
                }
            }
            int index = rest.charAt(0) - 'a';
            field = index < own.size() ? own.get(index) : null;
        } else {
            for (Field f : refs) {
                if (f.getName().toLowerCase().startsWith(rest)) {
                    field = f;
                }
            }
        }
        if (field == null) {
            throw new SQLException("No reference column " + rest + " on " + object.getClass().getName());
        }
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new SQLException(e);
        }
    }

    // ---- queries ----

    interface Expr {
        Object get(Map<String, Map<String, Object>> env) throws SQLException;
    }

    static final class Source {
        String alias, table;
        Select sub;
    }

    static final class Select {
        final List<Expr> items = new ArrayList<Expr>();
        final List<String> names = new ArrayList<String>();
        final List<Source> sources = new ArrayList<Source>();
        final List<Expr> order = new ArrayList<Expr>();
        Expr where;

        /** The rows; the outer query's bindings are visible (correlated subqueries). */
        List<Object[]> run(Map<String, Map<String, Object>> outer) throws SQLException {
            List<List<Map<String, Object>>> tables = new ArrayList<List<Map<String, Object>>>();
            for (Source s : sources) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                if (s.sub != null) {
                    for (Object[] r : s.sub.run(outer)) {
                        Map<String, Object> row = new HashMap<String, Object>();
                        for (int i = 0; i < r.length; i++) {
                            row.put(s.sub.names.get(i), r[i]);
                        }
                        rows.add(row);
                    }
                } else {
                    for (Object o : table(s.table)) {
                        Map<String, Object> row = new HashMap<String, Object>();
                        row.put("", o);
                        rows.add(row);
                    }
                }
                tables.add(rows);
            }
            List<Object[]> out = new ArrayList<Object[]>();
            List<Object[]> keys = new ArrayList<Object[]>();
            join(0, new HashMap<String, Map<String, Object>>(outer), tables, out, keys);
            if (!order.isEmpty()) {
                List<Integer> idx = new ArrayList<Integer>();
                for (int i = 0; i < out.size(); i++) {
                    idx.add(i);
                }
                idx.sort(Comparator.comparing(i -> keys.get(i), StoreConnection::compareRows));
                List<Object[]> sorted = new ArrayList<Object[]>();
                for (int i : idx) {
                    sorted.add(out.get(i));
                }
                return sorted;
            }
            return out;
        }

        private void join(int i, Map<String, Map<String, Object>> env, List<List<Map<String, Object>>> tables, List<Object[]> out,
                List<Object[]> keys) throws SQLException {
            if (i == sources.size()) {
                if (where != null && !Boolean.TRUE.equals(where.get(env))) {
                    return;
                }
                Object[] row = new Object[items.size()];
                for (int k = 0; k < row.length; k++) {
                    row[k] = items.get(k).get(env);
                }
                Object[] key = new Object[order.size()];
                for (int k = 0; k < key.length; k++) {
                    key[k] = order.get(k).get(env);
                }
                out.add(row);
                keys.add(key);
                return;
            }
            for (Map<String, Object> row : tables.get(i)) {
                env.put(sources.get(i).alias, row);
                join(i + 1, env, tables, out, keys);
            }
            env.remove(sources.get(i).alias);
        }
    }

    static int compareRows(Object[] a, Object[] b) {
        for (int i = 0; i < a.length; i++) {
            int c = compare(a[i], b[i]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    /** A column of a bound row: a table row's object, or a subquery row's named value. */
    static Object value(Map<String, Map<String, Object>> env, String alias, String column) throws SQLException {
        if (alias == null) {
            for (String a : env.keySet()) {
                // An unqualified column goes to the first bound alias in HashMap order whose row
                // is a table object or holds that column. SQL rejects a column two tables could
                // supply, but here either may be picked.
                if (env.get(a).containsKey("") || env.get(a).containsKey(column.toLowerCase())) {
                    return value(env, a, column);
                }
            }
            throw new SQLException("Unknown column " + column);
        }
        Map<String, Object> row = env.get(alias.toLowerCase());
        if (row == null) {
            throw new SQLException("Unknown table alias " + alias);
        }
        return row.containsKey("") ? column(row.get(""), column) : row.get(column.toLowerCase());
    }

    static final class Parser {
        private final List<String> tokens = new ArrayList<String>();
        private int pos;

        Parser(String sql) {
            int i = 0;
            while (i < sql.length()) {
                char c = sql.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    // SQL writes a quote inside a literal as two quotes. That form is not
                    // understood here, because the literal ends at the next quote character.
                    int j = sql.indexOf('\'', i + 1);
                    tokens.add(sql.substring(i, j + 1));
                    i = j + 1;
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    int j = i;
                    while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || "_.$".indexOf(sql.charAt(j)) >= 0)) {
                        j++;
                    }
                    tokens.add(sql.substring(i, j).toLowerCase());
                    i = j;
                } else if ((c == '<' || c == '>' || c == '!') && i + 1 < sql.length() && "=>".indexOf(sql.charAt(i + 1)) >= 0) {
                    tokens.add(sql.substring(i, i + 2));
                    i += 2;
                } else {
                    tokens.add(String.valueOf(c));
                    i++;
                }
            }
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private String next() throws SQLException {
            if (pos >= tokens.size()) {
                throw new SQLException("Statement ends too early");
            }
            return tokens.get(pos++);
        }

        private boolean accept(String t) {
            if (peek().equals(t)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String t) throws SQLException {
            if (!accept(t)) {
                throw new SQLException("Not understood near '" + peek() + "', expected " + t);
            }
        }

        private static final List<String> KEYWORDS = List.of("from", "where", "order", "and", "or", ",", ")", "");

        Select query() throws SQLException {
            Select s = select();
            if (pos < tokens.size()) {
                throw new SQLException("Not understood near '" + peek() + "'");
            }
            return s;
        }

        private Select select() throws SQLException {
            Select s = new Select();
            expect("select");
            do {
                String col = next();
                // Unlike SQL, * does not expand to the columns: it adds one item that is null in
                // every row.
                s.items.add(col.equals("*") ? env -> null : column(col));
                String name = col.substring(col.indexOf('.') + 1);
                // The name must follow the column directly. SQL's AS is taken as the name itself,
                // and the real name is then left where FROM is expected, so the query throws.
                if (!KEYWORDS.contains(peek())) {
                    name = next();
                }
                s.names.add(name);
            } while (accept(","));
            expect("from");
            do {
                Source src = new Source();
                if (accept("(")) {
                    src.sub = select();
                    expect(")");
                } else {
                    src.table = next();
                }
                src.alias = KEYWORDS.contains(peek()) ? src.table : next();
                s.sources.add(src);
            } while (accept(","));
            if (accept("where")) {
                s.where = or();
            }
            if (accept("order")) {
                expect("by");
                // The sort is ascending only, with nulls first. ASC or DESC, which SQL accepts, is
                // left unparsed and makes query throw.
                do {
                    s.order.add(column(next()));
                } while (accept(","));
            }
            return s;
        }

        private Expr or() throws SQLException {
            Expr e = and();
            while (accept("or")) {
                Expr l = e, r = and();
                e = env -> Boolean.TRUE.equals(l.get(env)) || Boolean.TRUE.equals(r.get(env));
            }
            return e;
        }

        private Expr and() throws SQLException {
            Expr e = not();
            while (accept("and")) {
                Expr l = e, r = not();
                e = env -> Boolean.TRUE.equals(l.get(env)) && Boolean.TRUE.equals(r.get(env));
            }
            return e;
        }

        private Expr not() throws SQLException {
            if (accept("not")) {
                Expr e = not();
                return env -> !Boolean.TRUE.equals(e.get(env));
            }
            if (accept("exists")) {
                expect("(");
                Select sub = select();
                expect(")");
                return env -> !sub.run(env).isEmpty();
            }
            if (accept("(")) {
                Expr e = or();
                expect(")");
                return e;
            }
            Expr left = operand(next());
            String op = next();
            if (op.equals("in")) {
                expect("(");
                List<Expr> list = new ArrayList<Expr>();
                do {
                    list.add(operand(next()));
                } while (accept(","));
                expect(")");
                return env -> {
                    Object v = left.get(env);
                    for (Expr each : list) {
                        // compare ranks null equal to null, so a null value matches a null in the
                        // list, which SQL never counts as a match.
                        if (compare(v, each.get(env)) == 0) {
                            return true;
                        }
                    }
                    return false;
                };
            }
            Expr right = operand(next());
            return env -> {
                Object a = left.get(env), b = right.get(env);
                // A comparison with a null side gives false, and NOT turns that into true. So NOT
                // a = 1 keeps rows where a is null, which SQL's unknown result drops.
                if (a == null || b == null) {
                    return false;
                }
                int c = compare(a, b);
                switch (op) {
                case "=": return c == 0;
                case "<>": case "!=": return c != 0;
                case "<": return c < 0;
                case ">": return c > 0;
                case "<=": return c <= 0;
                case ">=": return c >= 0;
                default: throw new SQLException("Unknown operator " + op);
                }
            };
        }

        private Expr operand(String token) throws SQLException {
            if (token.startsWith("'")) {
                String s = token.substring(1, token.length() - 1);
                return env -> s;
            }
            if (Character.isDigit(token.charAt(0))) {
                // Only unsigned whole numbers are literals. 1.5 fails in Long.valueOf, and a minus
                // sign becomes its own token that column rejects, where SQL accepts both.
                Long n = Long.valueOf(token);
                return env -> n;
            }
            return column(token);
        }

        private Expr column(String token) throws SQLException {
            if (!Character.isLetter(token.charAt(0))) {
                throw new SQLException("Not understood near '" + token + "'");
            }
            int dot = token.indexOf('.');
            String alias = dot < 0 ? null : token.substring(0, dot), col = token.substring(dot + 1);
            return env -> value(env, alias, col);
        }
    }
}
