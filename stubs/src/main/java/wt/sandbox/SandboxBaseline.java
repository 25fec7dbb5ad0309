// Stand-in for the platform's baseline of a sandbox (project): the iterations the project works with, kept in the project's container.
package wt.sandbox;

import wt.fc.WTObject;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.vc.baseline.Baseline;

public class SandboxBaseline extends WTObject implements Baseline, WTContained {

    private static final long serialVersionUID = 1L;

    private WTContainerRef containerReference;

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainerReference(WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }
}
