// Stand-in for the platform's structure link class: an iteration (role A) uses a master (role B).
package wt.vc.struct;

import wt.fc.ObjectToObjectLink;

public abstract class IteratedUsageLink extends ObjectToObjectLink {
}
