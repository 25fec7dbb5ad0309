package wt.build;

public interface BuildTargetEventDelegate {
}
