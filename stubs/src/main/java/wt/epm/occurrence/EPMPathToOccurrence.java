// Stand-in for the platform's path from a CAD root assembly to one occurrence, by component and unique ND ids.
package wt.epm.occurrence;

import wt.fc.WTReference;
import wt.util.WTException;

public interface EPMPathToOccurrence extends wt.occurrence.PathToOccurrence {

    WTReference getRoot() throws WTException;

    String getUniqueNDId();

    String[] getUniqueNDIdSequence();

    long getComponentId();

    long[] getComponentIdSequence();

    boolean isSubstitute();
}
