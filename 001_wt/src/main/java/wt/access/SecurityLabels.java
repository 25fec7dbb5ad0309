package wt.access;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import wt.util.WTException;

/**
 * The security label values of an object, by label name. Stored as "name=value" pairs separated
 * by ","; a label without a value is not kept.
 */
public class SecurityLabels implements Serializable {
    static final long serialVersionUID = 1L;

    private final Map<String, String> values = new TreeMap<String, String>();

    public static SecurityLabels newSecurityLabels(String stored) throws WTException {
        SecurityLabels labels = new SecurityLabels();
        if (stored != null && stored.trim().length() > 0) {
            for (String pair : stored.split(",")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    throw new WTException("Not a security label value: " + pair);
                }
                labels.setValue(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return labels;
    }

    public String getValue(String label) {
        return values.get(label);
    }

    public void setValue(String label, String value) {
        if (value == null || value.length() == 0) {
            values.remove(label);
        } else {
            values.put(label, value);
        }
    }

    /**
     * The label values by name, as the evaluators take them.
     */
    public Map<String, String> getValues() {
        return new TreeMap<String, String>(values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
