package wt.build;

public interface SourceRequiresLocalBuildDelegate {
}
