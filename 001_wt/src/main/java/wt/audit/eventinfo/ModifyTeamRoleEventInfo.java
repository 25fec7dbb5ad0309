/*
 * Holds a team role and the principal added to or removed from it, and renders whichever of the
 * two is set as labeled lines.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.org.WTPrincipalReference;
import wt.project.Role;
import wt.util.WTException;

/**
 * Records a team role and the principal added to or removed from it.
 */
@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {
        @GeneratedProperty(name = "role", type = Role.class, javaDoc = "The team role that changed."),
        @GeneratedProperty(name = "poolMemberRef", type = WTPrincipalReference.class, javaDoc = "The principal of the change.") })
public class ModifyTeamRoleEventInfo extends _ModifyTeamRoleEventInfo {
    static final long serialVersionUID = 1L;

    // Runs initialize on the new instance before returning it.
    public static ModifyTeamRoleEventInfo newModifyTeamRoleEventInfo() throws WTException {
        ModifyTeamRoleEventInfo instance = new ModifyTeamRoleEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        // Each part is optional; with both unset the result is empty text.
        StringBuilder display = new StringBuilder();
        if (getRole() != null) {
            display.append(displayLine(eventinfoResource.ROLE_LABEL, getRole().getDisplay()));
        }
        // The blank-line separator comes with the member line, so when no role is set the text
        // starts with it.
        if (getPoolMemberRef() != null) {
            // The member is shown by the principal reference's name.
            display.append("\n\n").append(displayLine(eventinfoResource.MEMBER_LABEL, getPoolMemberRef().getName()));
        }
        return display.toString();
    }
}
