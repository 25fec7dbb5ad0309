// Stand-in for the platform's team template, kept in a container.
package wt.team;

import wt.fc.WTObject;
import wt.inf.container.WTContainerRef;

public class TeamTemplate extends WTObject {

    private static final long serialVersionUID = 1L;

    private WTContainerRef containerReference;

    public WTContainerRef getContainerReference() { return containerReference; }
    public void setContainerReference(WTContainerRef containerReference) { this.containerReference = containerReference; }
}
