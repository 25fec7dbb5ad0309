package wt.build;

public interface BuildSourceEventDelegate {
}
