// Stand-in for the platform's interface of iterated objects that can be put in baselines.
package wt.vc.baseline;

public interface Baselineable extends wt.vc.Iterated {
}
