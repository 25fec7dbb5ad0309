package wt.build;

public interface PareSourceDelegate {
}
