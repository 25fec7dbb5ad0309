package wt.epm;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

/**
 * A version of a CAD authoring application. A CAD document points to the version of the
 * application that produced its data (AuthoringAppVersionLink).
 */
@GenAsPersistable(properties = {
        @GeneratedProperty(name = "authoringApplication", type = EPMAuthoringAppType.class),
        @GeneratedProperty(name = "versionNumber", type = int.class,
                javaDoc = "the application's version as a number that grows with each release") })
public class EPMAuthoringAppVersion extends _EPMAuthoringAppVersion {
    static final long serialVersionUID = 1;
}
