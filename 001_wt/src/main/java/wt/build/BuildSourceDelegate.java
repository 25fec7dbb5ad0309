package wt.build;

public interface BuildSourceDelegate {
}
