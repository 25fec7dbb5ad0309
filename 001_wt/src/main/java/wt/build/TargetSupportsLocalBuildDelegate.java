package wt.build;

public interface TargetSupportsLocalBuildDelegate {
}
