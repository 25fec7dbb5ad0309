package wt.build;

public interface ValidateSourceForBuildDelegate {
}
