// Stand-in for the platform's builder of an EPM query text from its select items, classes and conditions.
package wt.epm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.util.WTException;

public class StringQueryBuilder {

    private final List<String> selects = new ArrayList<String>();
    private final List<String> froms = new ArrayList<String>();
    private final List<String> conditions = new ArrayList<String>();
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private String configSpecAlias;
    private String configSpecRule;

    public void addSelect(String item) {
        selects.add(item);
    }

    public void addFromClass(Class type, String alias) {
        froms.add(type.getName() + " " + alias);
    }

    /** path in (the values), the values passed as a parameter. */
    public void addInCondition(String path, Collection values) {
        String name = "in" + params.size();
        params.put(name, values);
        conditions.add(path + " in (:" + name + ")");
    }

    public void addCondition(String condition) {
        conditions.add("(" + condition + ")");
    }

    /** A parameter name not used yet in this query. */
    public String generateParamaterName() {
        return "p" + params.size();
    }

    public void addParameterValue(String name, Object value) {
        params.put(name, value);
    }

    /** The alias whose objects the config spec rule narrows. */
    public void setConfigSpecAlias(String alias) {
        configSpecAlias = alias;
    }

    /** A rule "configspec(:param)" narrowing the config spec alias's iterations. */
    public void addConfigSpecRule(String rule) {
        configSpecRule = rule;
    }

    public Query getQuery() throws WTException {
        StringBuilder b = new StringBuilder("select ").append(String.join(", ", selects)).append(" from ")
                .append(String.join(", ", froms));
        if (!conditions.isEmpty()) {
            b.append(" where ").append(String.join(" and ", conditions));
        }
        if (configSpecRule != null) {
            b.append(" config spec ").append(configSpecAlias).append(' ').append(configSpecRule);
        }
        Query q = new Query(b.toString());
        for (Map.Entry<String, Object> e : params.entrySet()) {
            q.setParam(e.getKey(), e.getValue());
        }
        return q;
    }
}
