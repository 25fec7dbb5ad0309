package wt.build;

public interface ValidateTargetForBuildDelegate {
}
