package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

/**
 * A version of a CAD authoring application. A CAD document points to the version of the
 * application that produced its data (AuthoringAppVersionLink).
 */
@GenAsPersistable
public class EPMAuthoringAppVersion extends _EPMAuthoringAppVersion {
    static final long serialVersionUID = 1;
}
