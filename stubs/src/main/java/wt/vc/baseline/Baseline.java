// Stand-in for the platform's interface of a baseline: a persistent set of iterations, linked to them by BaselineMember links.
package wt.vc.baseline;

import wt.fc.Persistable;

public interface Baseline extends Persistable {
}
