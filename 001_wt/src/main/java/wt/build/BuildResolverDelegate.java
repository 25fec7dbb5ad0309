package wt.build;

public interface BuildResolverDelegate {
}
