// Stand-in for the platform's build status of a part uses occurrence.
package wt.part;

public enum BuildStatus {
   TO_BE_BUILT, BUILT
}
