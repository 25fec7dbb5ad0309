// Stand-in for the platform's request of a navigation over CAD structures.
package wt.navigation;

import wt.fc.collections.WTCollection;
import wt.filter.NavigationCriteria;

public class CADRequest {

    /** What the navigation collects: the structure only, or the structure and the path occurrences. */
    public enum TraversalMode { STRUCTURE, STRUCTURE_AND_PATH_OCCURRENCES }

    /** Which links are followed (the link class each names). */
    public enum Links {
        MEMBER_LINKS("wt.epm.structure.EPMMemberLink");

        final String linkClass;

        Links(String linkClass) {
            this.linkClass = linkClass;
        }
    }

    final WTCollection seeds;
    final NavigationCriteria navigationCriteria;
    final DTRequest.Scope scope;
    /** Levels to go down; -1 for all. */
    final int depth;
    final DTRequest.DependencyTracing tracing;
    boolean retrieveLinks;
    TraversalMode traversalMode = TraversalMode.STRUCTURE;
    String[] occurrenceNDI;
    Links links = Links.MEMBER_LINKS;

    public CADRequest(WTCollection seeds, NavigationCriteria navigationCriteria, DTRequest.Scope scope, int depth,
            DTRequest.DependencyTracing tracing) {
        this.seeds = seeds;
        this.navigationCriteria = navigationCriteria;
        this.scope = scope;
        this.depth = depth;
        this.tracing = tracing;
    }

    public void setRetrieveLinks(boolean retrieveLinks) {
        this.retrieveLinks = retrieveLinks;
    }

    public void setTraversalMode(TraversalMode traversalMode) {
        this.traversalMode = traversalMode;
    }

    /** Only the occurrences along this unique ND id path are needed. */
    public void setOccurrenceNDI(String[] occurrenceNDI) {
        this.occurrenceNDI = occurrenceNDI;
    }

    public void setLinks(Links links) {
        this.links = links;
    }
}
