// Stand-in for the platform's helper handing out the preference service.
package wt.preference;

public class PreferenceHelper {
}
