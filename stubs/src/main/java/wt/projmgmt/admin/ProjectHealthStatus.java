// Stand-in for the platform's enumerated type of project health states, whose values are the keys of the bundle wt.projmgmt.admin.ProjectHealthStatus"RB".
package wt.projmgmt.admin;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectHealthStatus extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ProjectHealthStatus toProjectHealthStatus(String value) throws WTInvalidParameterException {
        return (ProjectHealthStatus) toEnumeratedType(value, valueSetOf(ProjectHealthStatus.class, null));
    }
}
