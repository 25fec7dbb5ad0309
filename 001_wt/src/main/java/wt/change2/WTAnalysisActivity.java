package wt.change2;

import wt.util.WTException;

/**
 * Analysis activity. Number and name belong to its WTAnalysisActivityMaster.
 */
public class WTAnalysisActivity extends AnalysisActivity {
    static final long serialVersionUID = 1;

    public static WTAnalysisActivity newWTAnalysisActivity() throws WTException {
        WTAnalysisActivity obj = new WTAnalysisActivity();
        obj.initialize();
        return obj;
    }
}
