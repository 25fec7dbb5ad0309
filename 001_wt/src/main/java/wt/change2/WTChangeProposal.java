package wt.change2;

import wt.util.WTException;

/**
 * Change proposal. Number and name belong to its WTChangeProposalMaster.
 */
public class WTChangeProposal extends ChangeProposal {
    static final long serialVersionUID = 1;

    public static WTChangeProposal newWTChangeProposal() throws WTException {
        WTChangeProposal obj = new WTChangeProposal();
        obj.initialize();
        return obj;
    }
}
