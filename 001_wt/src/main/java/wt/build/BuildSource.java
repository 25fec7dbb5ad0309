package wt.build;

import wt.vc.Iterated;

/**
 * An object (a CAD document) that build rules transfer to build targets.
 */
public interface BuildSource extends Iterated {
}
