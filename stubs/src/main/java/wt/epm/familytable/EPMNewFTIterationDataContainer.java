// Stand-in for the platform's record of the family tables getting new iterations in one operation (kept on a MethodContext stack).
package wt.epm.familytable;

public class EPMNewFTIterationDataContainer {
}
