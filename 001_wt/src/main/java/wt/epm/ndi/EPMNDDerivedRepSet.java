package wt.epm.ndi;

import java.util.Collection;
import wt.util.WTException;

/**
 * The derived representations built by one build rule.
 */
public interface EPMNDDerivedRepSet {

   Collection<EPMNDDerivedRepresentation> getDerivedRep() throws WTException;
}
