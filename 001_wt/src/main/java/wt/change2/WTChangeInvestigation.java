package wt.change2;

import wt.util.WTException;

/**
 * Change investigation. Number and name belong to its WTChangeInvestigationMaster.
 */
public class WTChangeInvestigation extends ChangeInvestigation {
    static final long serialVersionUID = 1;

    public static WTChangeInvestigation newWTChangeInvestigation() throws WTException {
        WTChangeInvestigation obj = new WTChangeInvestigation();
        obj.initialize();
        return obj;
    }
}
