// Stand-in for the platform's role of a shadowed object: a primary object or an object embedded in one.
package wt.shadow;

public enum ShadowObjectRole {
    PRIMARY, SECONDARY
}
