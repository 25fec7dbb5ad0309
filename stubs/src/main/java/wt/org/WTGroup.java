// Stand-in for the platform's group principal, whose members are principals (groups nest).
package wt.org;

import java.util.LinkedHashSet;
import java.util.Set;

import wt.util.WTException;

public class WTGroup extends WTPrincipal {

    private static final long serialVersionUID = 1L;

    /**
     * Members live only in this set on the group object, whereas the platform keeps group
     * membership in its directory service.
     */
    private final Set<WTPrincipal> members = new LinkedHashSet<>();

    public static WTGroup newWTGroup(String name) throws WTException {
        WTGroup group = new WTGroup();
        group.setName(name);
        return group;
    }

    public void addMember(WTPrincipal principal) {
        members.add(principal);
    }

    public void removeMember(WTPrincipal principal) {
        members.remove(principal);
    }

    /** Direct members, and members of member groups. */
    public boolean isMember(WTPrincipal principal) {
        for (WTPrincipal member : members) {
            if (member.equals(principal) || member instanceof WTGroup && ((WTGroup) member).isMember(principal)) {
                return true;
            }
        }
        return false;
    }
}
