package wt.epm.ndi;

import java.util.Collection;
import wt.util.WTException;

/**
 * Neutral data of the derived representations of downloaded documents.
 */
public interface EPMDerivedRepNeutralData extends EPMNeutralData {

   Collection<EPMNDDerivedRepSet> getDerivedRepresentationSets() throws WTException;
}
