package wt.build;

public interface PareTargetDelegate {
}
