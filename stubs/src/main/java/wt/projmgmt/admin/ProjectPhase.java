// Stand-in for the platform's enumerated type of project phases, whose values are the keys of the bundle wt.projmgmt.admin.ProjectPhase"RB".
package wt.projmgmt.admin;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectPhase extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ProjectPhase toProjectPhase(String value) throws WTInvalidParameterException {
        return (ProjectPhase) toEnumeratedType(value, valueSetOf(ProjectPhase.class, null));
    }
}
