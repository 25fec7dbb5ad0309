package wt.build;

public interface BuildDelegate {
}
