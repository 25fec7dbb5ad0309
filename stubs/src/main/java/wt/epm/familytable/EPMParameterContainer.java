// Stand-in for the platform's interface of an object holding CAD parameter values.
package wt.epm.familytable;

public interface EPMParameterContainer extends wt.fc.Persistable {
}
