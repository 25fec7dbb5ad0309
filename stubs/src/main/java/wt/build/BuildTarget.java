// Stand-in for the platform's role of an object (a part) that builds produce from build sources.
package wt.build;

import wt.vc.Iterated;

public interface BuildTarget extends Iterated {
}
