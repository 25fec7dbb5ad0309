// Stand-in for the platform's link class between two persistent objects, each held by object reference.
package wt.fc;

public abstract class ObjectToObjectLink extends AbstractBinaryLink {

    private static final long serialVersionUID = 1L;
}
