// Stand-in for the platform's EPM query: an object query language (select, from, where) evaluated here on the objects of the in-memory store.
package wt.epm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;

import wt.fc.BinaryLink;
import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.query.QuerySpec;
import wt.query.Values;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.baseline.Baseline;
import wt.vc.config.BaselineConfigSpec;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

/**
 * Understands: SELECT [DISTINCT] items [column names] FROM entries [WHERE condition] [HINTS x] [UNION
 * select]. An entry is "Class [no descendants] alias", "(subquery) alias" or "(a, LinkClass l, b)" (l
 * links a to b; a MasterIteration links a master to its iterations, a foreign key of a's class named
 * as the link class holds b). Conditions combine with AND, OR,
 * NOT and parentheses: comparisons (= <> != < > <= >=), [NOT] IN (:param | values | subquery),
 * IS [NOT] NULL and [NOT] EXISTS (subquery); a final "config spec alias configSpec(:p) | workspace(:w)
 * | latest, ..." narrows
 * the alias's iterations, per master, by the first spec that selects any. A path is alias[.property...]; alias.id is the
 * object's id, alias.aid / alias.bid the ids of a link's role A / B objects, alias.mid the id of
 * an iteration's master. Any other form is refused with a WTException.
 */
public class Query {

    private final String text;
    private final Map<String, Object> params = new HashMap<String, Object>();
    private boolean useAuthorization = true;

    public Query(String text) {
        this.text = text;
    }

    public void setParam(String name, Object value) {
        params.put(name, value);
    }

    /** Sets the param and keys the result maps on its elements (see mapResultOnParam). */
    public void setParam(String name, Object value, String item) {
        setParam(name, value);
        mapResultOnParam(name, item);
    }

    /** Whether objects marked for deletion are included (the stand-in marks none). */
    public void setBypassMarkForDelete(boolean bypassMarkForDelete) {
        this.bypassMarkForDelete = bypassMarkForDelete;
    }

    private boolean bypassMarkForDelete;

    /** Whether access rights filter the result (the stand-in keeps no access rights). */
    public void setUseAuthorization(boolean useAuthorization) {
        this.useAuthorization = useAuthorization;
    }

    /** Keys of the result maps are taken from the param's elements of the same id. */
    public void mapResultOnParam(String param, String item) {
        mapParam = param;
        mapItem = item;
    }

    private String mapParam, mapItem;

    /** The rows: the object of the only select item, or an Object[] of the items. */
    public QueryResult execute() throws WTException {
        return new QueryResult(new ObjectVector(new Vector<Object>(rows(true))));
    }

    /** The rows, each an Object[] of the select items, even when there is only one. */
    public List executeList() throws QueryException {
        return rows(false);
    }

    private List rows(boolean bare) throws QueryException {
        try {
            Parsed p = parse();
            List<Object> out = new ArrayList<Object>();
            for (Object[] row : p.run(params, new HashMap<String, Object>())) {
                out.add(bare && row.length == 1 ? row[0] : row);
            }
            return out;
        } catch (QueryException e) {
            throw e;
        } catch (WTException e) {
            throw new QueryException(e);
        }
    }

    /** The query as a QuerySpec: finding that spec runs this query on the stored objects. */
    public wt.query.QuerySpec prepareQuerySpec() {
        return new wt.query.QuerySpec() {
            public List<Object> evaluate() throws wt.query.QueryException {
                try {
                    return rows(true);
                } catch (QueryException e) {
                    throw new wt.query.QueryException(e);
                }
            }

            public String toString() {
                return text;
            }
        };
    }

    /** The values of one select item. */
    public List executeList(String item) throws WTException {
        Parsed p = parse();
        int index = p.itemIndex(item);
        List<Object> out = new ArrayList<Object>();
        for (Object[] row : p.run(params, new HashMap<String, Object>())) {
            out.add(row[index]);
        }
        return out;
    }

    /** The distinct values of the key item (as keyClass), each mapped to itself. */
    public Map execute(Class keyClass, String keyItem) throws WTException {
        return execute(keyClass, null, keyItem, keyItem);
    }

    /** One value per key, keys as items of the key item. */
    public Map execute(String keyItem, String valueItem) throws WTException {
        return execute(null, null, keyItem, valueItem);
    }

    /** One value per key; keys converted to keyClass (a reference, a number). */
    public Map execute(Class keyClass, Class valueClass, String keyItem, String valueItem) throws WTException {
        Map<Object, Object> out = new LinkedHashMap<Object, Object>();
        Parsed p = parse();
        for (Object[] row : p.run(params, new HashMap<String, Object>())) {
            out.put(key(p, row, keyClass, keyItem), row[p.itemIndex(valueItem)]);
        }
        return out;
    }

    /** Every value per key, in a list. */
    public Map executeNoDistinct(Class keyClass, Class valueClass, String keyItem, String valueItem) throws WTException {
        Map<Object, Object> out = new LinkedHashMap<Object, Object>();
        Parsed p = parse();
        p.distinct = false;
        for (Object[] row : p.run(params, new HashMap<String, Object>())) {
            Object key = key(p, row, keyClass, keyItem);
            List<Object> values = (List<Object>) out.get(key);
            if (values == null) {
                out.put(key, values = new ArrayList<Object>());
            }
            values.add(row[p.itemIndex(valueItem)]);
        }
        return out;
    }

    private Object key(Parsed p, Object[] row, Class keyClass, String keyItem) throws WTException {
        Object value = row[p.itemIndex(keyItem)];
        if (keyItem.equals(mapItem) && params.get(mapParam) != null) {
            for (Object element : flatten(params.get(mapParam))) {
                if (same(norm(element), norm(value))) {
                    value = element;
                    break;
                }
            }
        }
        if (keyClass != null && WTReference.class.isAssignableFrom(keyClass) && !(value instanceof WTReference)) {
            Persistable object = value instanceof Persistable ? (Persistable) value : p.objectOf(row, keyItem);
            value = object == null ? value : ObjectReference.newObjectReference(object);
        } else if (keyClass != null && Number.class.isAssignableFrom(keyClass)) {
            value = norm(value);
        }
        return value;
    }

    private Parsed parse() throws WTException {
        Parsed p = new Parser(text).query();
        p.useAuthorization = useAuthorization;
        return p;
    }

    // ---- values ----

    /** Ids as BigDecimal, references and objects as their ids, enumerations and check-out states as their value, booleans as 1 or 0. */
    static Object norm(Object v) {
        if (v instanceof Persistable) {
            ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier((Persistable) v);
            return oid == null ? v : BigDecimal.valueOf(oid.getId());
        }
        if (v instanceof WTReference) {
            return norm(((WTReference) v).getKey());
        }
        if (v instanceof ObjectIdentifier) {
            return BigDecimal.valueOf(((ObjectIdentifier) v).getId());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof EnumeratedType || v instanceof wt.vc.wip.WorkInProgressState) {
            // the value a column holds
            return v.toString();
        }
        if (v instanceof Boolean) {
            // a boolean column holds 1 or 0
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return v;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    static List<Object> flatten(Object v) {
        List<Object> out = new ArrayList<Object>();
        if (v instanceof Object[]) {
            for (Object o : (Object[]) v) {
                out.addAll(flatten(o));
            }
        } else if (v instanceof long[]) {
            for (long l : (long[]) v) {
                out.add(l);
            }
        } else if (v instanceof Collection) {
            for (Object o : (Collection) v) {
                out.addAll(flatten(o));
            }
        } else if (v instanceof Iterator) {
            for (Iterator i = (Iterator) v; i.hasNext();) {
                out.addAll(flatten(i.next()));
            }
        } else {
            out.add(v);
        }
        return out;
    }

    // ---- the parsed query ----

    interface Cond {
        boolean test(Map<String, Object> env, Map<String, Object> params) throws WTException;
    }

    interface Val {
        Object get(Map<String, Object> env, Map<String, Object> params) throws WTException;
    }

    static final class From {
        String alias;
        Class type;
        boolean noDescendants;
        /** A subquery in FROM: its rows, by column name. */
        Parsed sub;
        /** A master-iteration or foreign-key link: nothing stores it, the join tests its two ends. */
        boolean unstored;
    }

    static final class Parsed {
        final List<String> itemTexts = new ArrayList<String>();
        final List<Val> items = new ArrayList<Val>();
        /** Column names: an item's alias, or its text. */
        final List<String> columns = new ArrayList<String>();
        final List<Parsed> unions = new ArrayList<Parsed>();
        final List<From> froms = new ArrayList<From>();
        final List<Cond> joins = new ArrayList<Cond>();
        Cond where;
        /** "config spec alias configSpec(:a), configSpec(:b)": per master, the iterations the first spec that selects any picks. */
        String configAlias;
        final List<Val> configSpecs = new ArrayList<Val>();
        boolean distinct = true;
        boolean useAuthorization;

        int itemIndex(String item) throws WTException {
            int i = itemTexts.indexOf(item.trim());
            if (i < 0) {
                throw new WTException("Not a select item: " + item);
            }
            return i;
        }

        /** The object bound to the alias the item starts with, in the row's bindings. */
        Persistable objectOf(Object[] row, String item) {
            int i = rowsOut.indexOf(row);
            Object o = i < 0 ? null : envs.get(i).get(item.split("\\.")[0]);
            return o instanceof Persistable ? (Persistable) o : null;
        }

        private final List<Map<String, Object>> envs = new ArrayList<Map<String, Object>>();
        private final List<Object[]> rowsOut = new ArrayList<Object[]>();

        List<Object[]> run(Map<String, Object> params, Map<String, Object> outer) throws WTException {
            List<List<Object>> candidates = new ArrayList<List<Object>>();
            for (From f : froms) {
                List<Object> list = new ArrayList<Object>();
                if (f.unstored) {
                    // one binding, the join tests the two ends directly
                    candidates.add(java.util.Collections.<Object>singletonList(f.type));
                    continue;
                }
                if (f.sub != null) {
                    for (Object[] row : new ArrayList<Object[]>(f.sub.run(params, outer))) {
                        Map<String, Object> columns = new HashMap<String, Object>();
                        for (int k = 0; k < row.length; k++) {
                            columns.put(f.sub.columns.get(k), row[k]);
                        }
                        list.add(columns);
                    }
                    candidates.add(list);
                    continue;
                }
                QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(f.type));
                while (qr.hasMoreElements()) {
                    Object o = qr.nextElement();
                    if (!f.noDescendants || o.getClass() == f.type) {
                        list.add(o);
                    }
                }
                candidates.add(list);
            }
            rowsOut.clear();
            envs.clear();
            LinkedHashSet<List<Object>> seen = new LinkedHashSet<List<Object>>();
            loop(0, new HashMap<String, Object>(outer), candidates, params, seen);
            if (configAlias != null) {
                configure(params);
            }
            for (Parsed u : unions) {
                // Each union branch removes duplicates with its own seen set, and its rows are
                // appended without being checked against the rows already collected. A row that
                // both branches yield therefore appears twice, whereas a SQL UNION returns it
                // once.
                rowsOut.addAll(new ArrayList<Object[]>(u.run(params, outer)));
                envs.addAll(u.envs);
            }
            return rowsOut;
        }

        /** Keeps the rows whose config alias object the config specs select. */
        private void configure(Map<String, Object> params) throws WTException {
            Map<Object, List<Object>> byMaster = new LinkedHashMap<Object, List<Object>>();
            for (Map<String, Object> env : envs) {
                Object o = env.get(configAlias);
                Object master = o instanceof Iterated ? ((Iterated) o).getMasterReference().getKey() : o;
                List<Object> list = byMaster.computeIfAbsent(master, k -> new ArrayList<Object>());
                if (!list.contains(o)) {
                    list.add(o);
                }
            }
            List<Object> picked = new ArrayList<Object>();
            for (List<Object> candidates : byMaster.values()) {
                for (Val spec : configSpecs) {
                    QueryResult chosen = ((ConfigSpec) spec.get(new HashMap<String, Object>(), params))
                            .process(new QueryResult(new ObjectVector(new Vector<Object>(candidates))));
                    if (chosen.size() > 0) {
                        picked.addAll(chosen.getObjectVectorIfc().getVector());
                        break;
                    }
                }
            }
            for (int i = rowsOut.size() - 1; i >= 0; i--) {
                if (!picked.contains(envs.get(i).get(configAlias))) {
                    rowsOut.remove(i);
                    envs.remove(i);
                }
            }
        }

        private void loop(int i, Map<String, Object> env, List<List<Object>> candidates, Map<String, Object> params,
                LinkedHashSet<List<Object>> seen) throws WTException {
            if (i == froms.size()) {
                for (Cond c : joins) {
                    if (!c.test(env, params)) {
                        return;
                    }
                }
                if (where != null && !where.test(env, params)) {
                    return;
                }
                Object[] row = new Object[items.size()];
                List<Object> key = new ArrayList<Object>();
                boolean persistables = true;
                for (int k = 0; k < row.length; k++) {
                    row[k] = items.get(k).get(env, params);
                    key.add(norm(row[k]));
                    persistables &= row[k] instanceof Persistable;
                }
                if (persistables) {
                    // a row of objects only is a Persistable[]
                    row = Arrays.copyOf(row, row.length, Persistable[].class);
                }
                if (!distinct || seen.add(key)) {
                    rowsOut.add(row);
                    envs.add(new HashMap<String, Object>(env));
                }
                return;
            }
            for (Object o : candidates.get(i)) {
                env.put(froms.get(i).alias, o);
                loop(i + 1, env, candidates, params, seen);
            }
            env.remove(froms.get(i).alias);
        }

        boolean any(Map<String, Object> env, Map<String, Object> params) throws WTException {
            return !run(params, env).isEmpty();
        }
    }

    /** The value of a path on the objects bound to the aliases. */
    static Object path(Map<String, Object> env, String path) throws WTException {
        String[] parts = path.split("\\.");
        if (!env.containsKey(parts[0])) {
            throw new WTException("Unknown alias in query: " + path);
        }
        Object v = env.get(parts[0]);
        for (int i = 1; i < parts.length && v != null; i++) {
            String p = parts[i];
            if (p.equals("id") && v instanceof Persistable) {
                v = norm(v);
            } else if ((p.equals("aid") || p.equals("bid")) && v instanceof BinaryLink) {
                v = norm(p.equals("aid") ? ((BinaryLink) v).getRoleAObjectId() : ((BinaryLink) v).getRoleBObjectId());
            } else if (p.equals("mid") && v instanceof Iterated) {
                v = norm(((Iterated) v).getMaster());
            } else if (v instanceof Map) {
                v = ((Map) v).get(p);
            } else {
                v = Values.attribute(v, p);
            }
        }
        return v;
    }

    // ---- parsing ----

    static final class Parser {
        private final List<String> tokens = new ArrayList<String>();
        private int pos;

        Parser(String text) {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    // A literal ends at the very next quote, so the SQL escape of a doubled quote
                    // is not understood: 'it''s' is read as the two literals 'it' and 's'.
                    int j = text.indexOf('\'', i + 1);
                    tokens.add(text.substring(i, j + 1));
                    i = j + 1;
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '$') {
                    int j = i;
                    while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || "_.:$".indexOf(text.charAt(j)) >= 0)) {
                        j++;
                    }
                    tokens.add(text.substring(i, j));
                    i = j;
                } else if ((c == '<' || c == '>' || c == '!') && i + 1 < text.length() && "=>".indexOf(text.charAt(i + 1)) >= 0) {
                    tokens.add(text.substring(i, i + 2));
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

        private boolean is(String word) {
            return peek().equalsIgnoreCase(word);
        }

        private String next() throws WTException {
            if (pos >= tokens.size()) {
                throw new WTException("Query ends too early");
            }
            return tokens.get(pos++);
        }

        private void expect(String word) throws WTException {
            String t = next();
            if (!t.equalsIgnoreCase(word)) {
                throw new WTException("Query form not understood near '" + t + "', expected " + word);
            }
        }

        Parsed query() throws WTException {
            Parsed p = select();
            if (pos < tokens.size()) {
                throw new WTException("Query form not understood near '" + peek() + "'");
            }
            return p;
        }

        private Parsed select() throws WTException {
            Parsed p = new Parsed();
            expect("select");
            // The DISTINCT word is read and dropped. Parsed.distinct starts true, so every select
            // drops rows whose normalized items are equal whether or not DISTINCT is written,
            // unlike a SQL SELECT without DISTINCT, which keeps duplicates. Only executeNoDistinct
            // turns this off, and only for the top-level select.
            if (is("distinct")) {
                next();
            }
            do {
                String item = next();
                p.itemTexts.add(item);
                p.items.add(value(item));
                p.columns.add(is(",") || is("from") ? item : next());
            } while (is(",") && next() != null);
            expect("from");
            do {
                if (is("(") && tokens.get(pos + 1).equalsIgnoreCase("select")) {
                    next();
                    From f = new From();
                    f.sub = select();
                    expect(")");
                    f.alias = next();
                    p.froms.add(f);
                } else if (is("(")) {
                    next();
                    final String a = member(p);
                    expect(",");
                    // the link is a class and its alias, or the alias of a class listed before
                    From link = pos + 1 < tokens.size() && tokens.get(pos + 1).equals(",") ? declared(p, next()) : from();
                    expect(",");
                    final String b = member(p);
                    expect(")");
                    final String l = link.alias;
                    final String key = foreignKey(declared(p, a).type, link.type);
                    if (wt.vc.MasterIteration.class.isAssignableFrom(link.type)) {
                        link.unstored = true;
                        p.joins.add((env, params) -> same(norm(path(env, b + ".masterReference")), path(env, a + ".id")));
                    } else if (key != null) {
                        link.unstored = true;
                        p.joins.add((env, params) -> same(norm(path(env, a + "." + key + "Reference")), path(env, b + ".id")));
                    } else {
                        p.joins.add((env, params) -> same(path(env, l + ".aid"), path(env, a + ".id"))
                                && same(path(env, l + ".bid"), path(env, b + ".id")));
                    }
                    if (!p.froms.contains(link)) {
                        p.froms.add(link);
                    }
                } else {
                    p.froms.add(from());
                }
            } while (is(",") && next() != null);
            if (is("where")) {
                next();
                p.where = or();
            }
            if (is("config")) {
                next();
                expect("spec");
                p.configAlias = next();
                do {
                    String rule = next().toLowerCase();
                    if (rule.equals("latest")) {
                        p.configSpecs.add((env, params) -> new LatestConfigSpec());
                        continue;
                    }
                    if (!rule.equals("configspec") && !rule.equals("workspace")) {
                        throw new WTException("Query form not understood near '" + rule + "'");
                    }
                    expect("(");
                    final Val arg = value(next());
                    expect(")");
                    // a workspace selects the iterations its checkpoint baseline holds
                    p.configSpecs.add(rule.equals("configspec") ? arg : (env, params) -> BaselineConfigSpec.newBaselineConfigSpec(
                            (Baseline) Values.attribute(arg.get(env, params), "checkpoint")));
                } while (is(",") && next() != null);
            }
            if (is("hints")) {
                next();
                next();
            }
            while (is("union")) {
                next();
                p.unions.add(select());
            }
            return p;
        }

        /** The role of the foreign key that the class declares under the link class's name, or null. */
        private static String foreignKey(Class type, Class link) {
            for (Class c = type; c != null; c = c.getSuperclass()) {
                GenAsPersistable gen = (GenAsPersistable) c.getAnnotation(GenAsPersistable.class);
                for (GeneratedForeignKey key : gen == null ? new GeneratedForeignKey[0] : gen.foreignKeys()) {
                    if (key.name().equals(link.getSimpleName())) {
                        return key.foreignKeyRole().name();
                    }
                }
            }
            return null;
        }

        /** A joined end: the alias of a class listed before, or "Class alias" declared in place. */
        private String member(Parsed p) throws WTException {
            if (pos + 1 < tokens.size() && (tokens.get(pos + 1).equals(",") || tokens.get(pos + 1).equals(")"))) {
                return next();
            }
            From f = from();
            p.froms.add(f);
            return f.alias;
        }

        private From declared(Parsed p, String alias) throws WTException {
            for (From f : p.froms) {
                if (f.alias.equals(alias)) {
                    return f;
                }
            }
            throw new WTException("Unknown alias in query: " + alias);
        }

        private From from() throws WTException {
            From f = new From();
            String name = next();
            try {
                f.type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new WTException("Unknown class in query: " + name);
            }
            if (is("no")) {
                next();
                expect("descendants");
                f.noDescendants = true;
            }
            f.alias = next();
            return f;
        }

        private Cond or() throws WTException {
            Cond c = and();
            while (is("or")) {
                next();
                final Cond l = c, r = and();
                c = (env, params) -> l.test(env, params) || r.test(env, params);
            }
            return c;
        }

        private Cond and() throws WTException {
            Cond c = not();
            while (is("and")) {
                next();
                final Cond l = c, r = not();
                c = (env, params) -> l.test(env, params) && r.test(env, params);
            }
            return c;
        }

        private Cond not() throws WTException {
            if (is("not") && !(pos + 1 < tokens.size() && tokens.get(pos + 1).equalsIgnoreCase("in"))) {
                next();
                final Cond c = not();
                return (env, params) -> !c.test(env, params);
            }
            if (is("exists")) {
                next();
                final Parsed sub = sub();
                return (env, params) -> sub.any(env, params);
            }
            if (is("(")) {
                next();
                Cond c = or();
                expect(")");
                return c;
            }
            return comparison();
        }

        private Parsed sub() throws WTException {
            expect("(");
            Parsed sub = select();
            expect(")");
            return sub;
        }

        private Cond comparison() throws WTException {
            final Val left = value(next());
            String op = next().toLowerCase();
            if (op.equals("is")) {
                final boolean negate = is("not") && next() != null;
                expect("null");
                return (env, params) -> (left.get(env, params) == null) != negate;
            }
            boolean negate = false;
            if (op.equals("not")) {
                negate = true;
                op = next().toLowerCase();
            }
            if (op.equals("in")) {
                final boolean neg = negate;
                expect("(");
                if (is("select")) {
                    final Parsed sub = select();
                    expect(")");
                    return (env, params) -> {
                        Object v = norm(left.get(env, params));
                        for (Object[] row : sub.run(params, env)) {
                            if (same(v, norm(row[0]))) {
                                return !neg;
                            }
                        }
                        return neg;
                    };
                }
                final List<Val> list = new ArrayList<Val>();
                do {
                    list.add(value(next()));
                } while (is(",") && next() != null);
                expect(")");
                return (env, params) -> {
                    Object v = norm(left.get(env, params));
                    for (Val each : list) {
                        for (Object o : flatten(each.get(env, params))) {
                            if (same(v, norm(o))) {
                                return !neg;
                            }
                        }
                    }
                    return neg;
                };
            }
            final Val right = value(next());
            final String fop = op;
            return (env, params) -> compare(norm(left.get(env, params)), fop, norm(right.get(env, params)));
        }

        private Val value(String token) throws WTException {
            if (token.equals("(")) {
                Val inner = value(next());
                expect(")");
                return inner;
            }
            if (token.startsWith(":")) {
                final String name = token.substring(1);
                return (env, params) -> {
                    if (!params.containsKey(name)) {
                        throw new WTException("Query parameter not set: " + name);
                    }
                    return params.get(name);
                };
            }
            if (token.startsWith("'")) {
                final String s = token.substring(1, token.length() - 1);
                return (env, params) -> s;
            }
            if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '-') {
                final BigDecimal n = new BigDecimal(token);
                return (env, params) -> n;
            }
            if (token.equalsIgnoreCase("null")) {
                return (env, params) -> null;
            }
            if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
                final Boolean b = Boolean.valueOf(token);
                return (env, params) -> b;
            }
            if (!Character.isLetter(token.charAt(0))) {
                throw new WTException("Query form not understood near '" + token + "'");
            }
            final String path = token;
            return (env, params) -> path(env, path);
        }
    }

    static boolean compare(Object a, String op, Object b) throws WTException {
        // Here "=" and "<>" treat null as an ordinary value: "a.name = null" holds where name is
        // null, and "a.name <> 'x'" holds there too. In SQL, any comparison with NULL is never
        // true, so neither condition would select such a row.
        if (op.equals("=")) {
            return same(a, b);
        }
        if (op.equals("<>") || op.equals("!=")) {
            return !same(a, b);
        }
        if (a == null || b == null) {
            return false;
        }
        int c = a instanceof BigDecimal && b instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b)
                : String.valueOf(a).compareTo(String.valueOf(b));
        switch (op) {
        case "<": return c < 0;
        case ">": return c > 0;
        case "<=": return c <= 0;
        case ">=": return c >= 0;
        default: throw new WTException("Unknown operator in query: " + op);
        }
    }
}
