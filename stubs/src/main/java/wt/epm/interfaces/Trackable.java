// Stand-in for the platform's interface of CAD objects whose updates are counted (by an update counter).
package wt.epm.interfaces;

import wt.fc.Persistable;

public interface Trackable extends Persistable {
}
