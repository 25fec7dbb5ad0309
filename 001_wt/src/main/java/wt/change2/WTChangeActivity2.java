package wt.change2;

/**
 * Change activity (change task). Number and name belong to its WTChangeActivity2Master.
 */
public class WTChangeActivity2 extends ChangeActivity2 {
    static final long serialVersionUID = 1;
}
