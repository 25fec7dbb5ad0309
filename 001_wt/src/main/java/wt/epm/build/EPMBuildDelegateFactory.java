package wt.epm.build;

public class EPMBuildDelegateFactory {
}
