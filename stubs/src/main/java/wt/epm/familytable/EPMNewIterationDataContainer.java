// Stand-in for the platform's record of the CAD documents getting new iterations in one operation (kept on a MethodContext stack).
package wt.epm.familytable;

public class EPMNewIterationDataContainer {
}
