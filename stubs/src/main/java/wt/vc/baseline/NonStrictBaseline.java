// Stand-in for the platform's interface of a baseline that may hold several iterations of one master.
package wt.vc.baseline;

public interface NonStrictBaseline extends Baseline {
}
