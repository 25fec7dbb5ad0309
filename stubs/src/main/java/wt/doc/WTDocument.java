// Stand-in for the platform's (non-CAD) document: a revision-controlled iteration of a WTDocumentMaster.
package wt.doc;

import wt.enterprise.RevisionControlled;

public class WTDocument extends RevisionControlled {

    private static final long serialVersionUID = 1L;
}
