package wt.build;

public interface BuildTargetDelegate {
}
