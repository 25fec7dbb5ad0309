// Stand-in for the platform's enumerated type of project event types, whose values are the keys of the bundle wt.projmgmt.monitor.ProjectEventType"RB".
package wt.projmgmt.monitor;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectEventType extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ProjectEventType toProjectEventType(String value) throws WTInvalidParameterException {
        return (ProjectEventType) toEnumeratedType(value, valueSetOf(ProjectEventType.class, null));
    }
}
