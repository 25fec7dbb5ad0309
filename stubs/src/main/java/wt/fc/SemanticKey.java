// Stand-in for the platform's persistent key that keeps an identity unique.
package wt.fc;

public abstract class SemanticKey extends WTObject {

    private static final long serialVersionUID = 1L;
}
