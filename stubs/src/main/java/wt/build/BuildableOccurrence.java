// Stand-in for the platform's role of a uses occurrence that a build creates.
package wt.build;

public interface BuildableOccurrence extends BuildableObject {
}
