package wt.epm.workspaces;

import wt.util.WTException;
import wt.vc.baseline.Baselineable;
import wt.vc.baseline.BaselineMember;

/**
 * Membership of an iteration (role B) in an as-stored configuration (role A). The owners are the
 * documents the configuration was recorded for; a substitute stands in for a member that could not
 * be stored as it was.
 */
public class EPMAsStoredMember extends BaselineMember {
    static final long serialVersionUID = 1;
    public static final String EPM_AS_STORED_CONFIG_ROLE = "theEPMAsStoredConfig";
    public static final String BASELINEABLE_ROLE = "theBaselineable";

    private boolean owner;
    private boolean substitute;

    public static EPMAsStoredMember newEPMAsStoredMember(EPMAsStoredConfig config, Baselineable member, boolean owner)
            throws WTException {
        EPMAsStoredMember link = new EPMAsStoredMember();
        link.initialize(config, member);
        link.owner = owner;
        return link;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isSubstitute() {
        return substitute;
    }
}
