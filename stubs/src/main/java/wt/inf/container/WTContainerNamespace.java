// Stand-in for the platform's marker of identity keys kept per container namespace.
package wt.inf.container;

public interface WTContainerNamespace {
}
