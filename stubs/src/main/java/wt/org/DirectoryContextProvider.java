// Stand-in for the platform's directory context in which principals are looked up: that of a container.
package wt.org;

import java.io.Serializable;

import wt.inf.container.WTContainerRef;

public class DirectoryContextProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WTContainerRef containerReference;

    public DirectoryContextProvider(WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }
}
