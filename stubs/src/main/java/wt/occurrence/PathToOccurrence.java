// Stand-in for the platform's path from a root to one occurrence in a product structure.
package wt.occurrence;

import java.io.Externalizable;

public interface PathToOccurrence extends Externalizable {

    String getOccID();

    String[] getOccIDSequence();

    long getPathID();

    /** The path without its last occurrence; null for a first-level occurrence. */
    PathToOccurrence getSubPathToOccurrence();

    String getConceptualClassname();
}
