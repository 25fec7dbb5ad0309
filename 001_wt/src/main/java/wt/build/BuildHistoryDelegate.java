package wt.build;

public interface BuildHistoryDelegate {
}
