// Stand-in for the platform's interface of a version whose effectivity statements are managed (an Eff's target).
package wt.eff;

public interface EffManagedVersion extends wt.vc.Versioned {
}
