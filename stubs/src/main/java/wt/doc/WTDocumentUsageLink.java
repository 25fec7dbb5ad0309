// Stand-in for the platform's link from a document iteration (role A) to a document master it uses (role B).
package wt.doc;

import wt.vc.struct.IteratedUsageLink;

public class WTDocumentUsageLink extends IteratedUsageLink {
    private static final long serialVersionUID = 1L;
}
