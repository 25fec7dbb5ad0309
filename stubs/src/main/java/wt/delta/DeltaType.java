// Stand-in for the kinds of change a delta sorts objects into (kept here because the platform's shadow DeltaHelper keys its results by it).
package wt.delta;

public enum DeltaType {
    /** Not registered in the related contexts. */
    NEW,
    /** Registered in another state (another iteration, or modified since). */
    CHANGED,
    /** Registered as it is. */
    UNCHANGED,
    /** Registered, but no longer among the objects given. */
    ABSENT
}
