package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

/**
 * Groups the ID records (EPMIDSpaceRecord) of one ID space container: the ids that the CAD
 * applications gave the same object in their own ID spaces.
 */
@GenAsPersistable
public class EPMIDGroup extends _EPMIDGroup {
    static final long serialVersionUID = 1;

    public static EPMIDGroup newEPMIDGroup() {
        return new EPMIDGroup();
    }
}
