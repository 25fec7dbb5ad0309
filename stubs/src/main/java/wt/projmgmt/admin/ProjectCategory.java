// Stand-in for the platform's enumerated type of project categories, whose values are the keys of the bundle wt.projmgmt.admin.ProjectCategory"RB".
package wt.projmgmt.admin;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ProjectCategory extends EnumeratedType {

    private static final long serialVersionUID = 1L;

    public static ProjectCategory toProjectCategory(String value) throws WTInvalidParameterException {
        return (ProjectCategory) toEnumeratedType(value, valueSetOf(ProjectCategory.class, null));
    }
}
