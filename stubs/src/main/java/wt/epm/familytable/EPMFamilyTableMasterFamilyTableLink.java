// Stand-in for the platform's association of a family table master (role A) with its iterations (role B): queries join through it; nothing stores it.
package wt.epm.familytable;

public final class EPMFamilyTableMasterFamilyTableLink extends wt.vc.MasterIteration {
}
