package wt.effectivity.engine;

/**
 * The kinds of effectivity units a CIN is valid for: MSN units are valid for MSNs directly;
 * VERSION units by rank, each rank standing for the MSN the alias req table gives it.
 */
public enum CalculatedEffectivityType {
    MSN, VERSION;

    public static int getNbTypes() {
        return values().length;
    }
}
