// Stand-in for the platform's object reference that keeps the referenced object cached.
package wt.fc;

public class CachedObjectReference extends ObjectReference {

    private static final long serialVersionUID = 1L;
}
