/*
 * Holds the organization role whose members changed and renders it as one labeled, localized line.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.project.Role;
import wt.util.WTException;

/**
 * Records the role whose members changed in an organization.
 */
@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {
        @GeneratedProperty(name = "role", type = Role.class, javaDoc = "The role that changed.") })
public class ModifyOrgRoleEventInfo extends _ModifyOrgRoleEventInfo {
    static final long serialVersionUID = 1L;

    // Runs initialize on the new instance before returning it.
    public static ModifyOrgRoleEventInfo newModifyOrgRoleEventInfo() throws WTException {
        ModifyOrgRoleEventInfo instance = new ModifyOrgRoleEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        // Returns empty text when there is no role; otherwise the ROLE_LABEL message with the
        // role's display text as its argument.
        return getRole() == null ? "" : displayLine(eventinfoResource.ROLE_LABEL, getRole().getDisplay());
    }
}
