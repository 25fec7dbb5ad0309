// Stand-in for the platform's helper handing out the preference service.
package wt.preference;

public class PreferenceHelper {

    public static final PreferenceService service = new PreferenceService();

    /** Of the instances for the definition's key and the client, a container's value wins over the site-wide one; with none, the definition's default. */
    public static Object getValueFromAllInstances(java.util.Collection<PreferenceInstance> instances, PreferenceDefinition definition,
            PreferenceClient client) {
        Object value = null;
        if (instances != null)
            for (PreferenceInstance i : instances)
                if (i.getKey().equals(definition.getName()) && i.getClient().equals(client.getName()) && (value == null || i.getContainer() != null))
                    value = i.getValue();
        return value != null ? value : definition.getDefaultValue();
    }
}
