// Stand-in for the platform's result rule of an alternate representation: a definition rule resolved on one structure path.
package wt.alternaterep;

public interface AlternateRepResultRule {
}
