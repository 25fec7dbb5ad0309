package wt.build;

/**
 * Resolves, during a build, the objects a build delegate asks for (such as the child part of a
 * structure link). Each kind of build has its own sub-interface.
 */
public interface BuildResolverDelegate {
}
