package wt.build;

public interface BuildRuleEventDelegate {
}
