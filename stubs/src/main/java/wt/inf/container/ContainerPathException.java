// Stand-in for the platform's failure to resolve a container path.
package wt.inf.container;

import wt.util.WTException;

public class ContainerPathException extends WTException {

    private static final long serialVersionUID = 1L;

    public ContainerPathException(String message) {
        super(message);
    }
}
