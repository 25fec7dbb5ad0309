package wt.configuration;

/**
 * A structure link whose child is traced (by serial or lot number) in product instances; only
 * untraced children go into a configuration.
 */
public interface TraceableLink {

    public TraceCode getTraceCode();
}
