// Stand-in for the platform's association of a master (role A) with its iterations (role B): queries join through it; nothing stores it.
package wt.vc;

public class MasterIteration {
}
