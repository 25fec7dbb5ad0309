package wt.build;

public interface BuildableObjectDelegate {
}
