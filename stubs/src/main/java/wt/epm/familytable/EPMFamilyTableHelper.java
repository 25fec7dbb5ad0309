// Stand-in for the platform's helper handing out the family table service.
package wt.epm.familytable;

public class EPMFamilyTableHelper {
}
