// Stand-in for the platform's interface of the masters of documents (CAD and non-CAD).
package wt.doc;

import wt.vc.Mastered;

public interface DocumentMaster extends Mastered {
}
