// Stand-in for the platform's generated superinterface of Changeable2 (what the annotation processor writes for 001_wt's classes).
package wt.change2;

@SuppressWarnings("all")
public interface _Changeable2 extends wt.vc.Versioned, wt.change2.ChangeableIfc {

    public static final String HAS_PENDING_CHANGE = "hasPendingChange";
    boolean isHasPendingChange();
    void setHasPendingChange(boolean hasPendingChange) throws wt.util.WTPropertyVetoException;

    public static final String HAS_RESULTING_CHANGE = "hasResultingChange";
    boolean isHasResultingChange();
    void setHasResultingChange(boolean hasResultingChange) throws wt.util.WTPropertyVetoException;

    public static final String HAS_VARIANCE = "hasVariance";
    boolean isHasVariance();
    void setHasVariance(boolean hasVariance) throws wt.util.WTPropertyVetoException;

    public static final String HAS_HANGING_CHANGE = "hasHangingChange";
    boolean isHasHangingChange();
    void setHasHangingChange(boolean hasHangingChange) throws wt.util.WTPropertyVetoException;

    public static final String VERSION_INFO = "versionInfo";
    wt.vc.VersionInfo getVersionInfo();
    void setVersionInfo(wt.vc.VersionInfo versionInfo) throws wt.util.WTPropertyVetoException;

    public static final String ITERATION_INFO = "iterationInfo";
    wt.vc.IterationInfo getIterationInfo();
    void setIterationInfo(wt.vc.IterationInfo iterationInfo) throws wt.util.WTPropertyVetoException;

    public static final String CONTROL_BRANCH = "controlBranch";
    wt.vc.ControlBranch getControlBranch();
    void setControlBranch(wt.vc.ControlBranch controlBranch) throws wt.util.WTPropertyVetoException;
}
