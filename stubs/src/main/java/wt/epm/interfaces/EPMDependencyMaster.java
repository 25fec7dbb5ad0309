// Stand-in for the platform's interface of the masters a CAD document can depend on (CAD document and document masters).
package wt.epm.interfaces;

import wt.vc.Mastered;

public interface EPMDependencyMaster extends Mastered {
}
