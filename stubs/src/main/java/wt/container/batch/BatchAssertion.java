// Stand-in for the platform's change asserted on a batch container (an object added or removed), applied when the transaction container is processed.
package wt.container.batch;

public class BatchAssertion {

    private final String containerName;
    private final boolean remove;
    private final Object target;

    BatchAssertion(String containerName, boolean remove, Object target) {
        this.containerName = containerName;
        this.remove = remove;
        this.target = target;
    }

    public String getContainerName() {
        return containerName;
    }

    public boolean isRemove() {
        return remove;
    }

    public Object getTarget() {
        return target;
    }
}
