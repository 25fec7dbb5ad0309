package wt.build;

public class BuildDelegateFactory {
}
