// Stand-in for the platform's structure link class: an iteration (role A) is described by another iteration (role B).
package wt.vc.struct;

import wt.fc.ObjectToObjectLink;

public abstract class IteratedDescribeLink extends ObjectToObjectLink {

    public abstract wt.vc.Iterated getDescribes();

    public abstract wt.vc.Iterated getDescribedBy();
}
