// Stand-in for the platform's interface of an object holding CAD feature values.
package wt.epm.familytable;

public interface EPMFeatureContainer extends wt.fc.Persistable {
}
