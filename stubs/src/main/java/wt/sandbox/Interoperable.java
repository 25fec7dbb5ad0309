// Stand-in for the platform's object that can be shared between a project and PDM.
package wt.sandbox;

import wt.inf.container.WTContained;
import wt.vc.Iterated;

public interface Interoperable extends Iterated, WTContained {
    InteropInfo getInteropInfo();
}
