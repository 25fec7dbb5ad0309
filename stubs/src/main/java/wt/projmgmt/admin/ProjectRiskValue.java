// Stand-in for the platform's enumerated type of project risk values, whose values are the keys of the bundle wt.projmgmt.admin.ProjectRiskValue"RB".
package wt.projmgmt.admin;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectRiskValue extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ProjectRiskValue toProjectRiskValue(String value) throws WTInvalidParameterException {
        return (ProjectRiskValue) toEnumeratedType(value, valueSetOf(ProjectRiskValue.class, null));
    }
}
