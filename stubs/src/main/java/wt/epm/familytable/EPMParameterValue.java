// Stand-in for the platform's value of a CAD parameter on a parameter container.
package wt.epm.familytable;

public class EPMParameterValue extends wt.fc.WTObject {
}
