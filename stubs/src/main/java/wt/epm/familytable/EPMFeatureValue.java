// Stand-in for the platform's value of a CAD feature on a feature container.
package wt.epm.familytable;

public class EPMFeatureValue extends wt.fc.WTObject {
}
