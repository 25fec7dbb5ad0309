package wt.change2;

import wt.util.WTException;

/**
 * Change activity (change task). Number and name belong to its WTChangeActivity2Master.
 */
public class WTChangeActivity2 extends ChangeActivity2 {
    static final long serialVersionUID = 1;

    public static WTChangeActivity2 newWTChangeActivity2() throws WTException {
        WTChangeActivity2 obj = new WTChangeActivity2();
        obj.initialize();
        return obj;
    }
}
