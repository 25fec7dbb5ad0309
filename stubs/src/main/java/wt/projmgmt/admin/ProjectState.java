// Stand-in for the platform's enumerated type of project states, whose values are the keys of the bundle wt.projmgmt.admin.ProjectState"RB".
package wt.projmgmt.admin;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectState extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ProjectState toProjectState(String value) throws WTInvalidParameterException {
        return (ProjectState) toEnumeratedType(value, valueSetOf(ProjectState.class, null));
    }

    /** The project state of a container state name. */
    public static ProjectState getProjectState(String containerState) throws WTInvalidParameterException {
        return containerState == null ? null : toProjectState(containerState);
    }
}
