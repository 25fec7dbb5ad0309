/*
 * Filters rows so that, for each master, iterations inside the preferred solution hide the other
 * live iterations of that master. Terminal or abandoned iterations appear only when no live
 * iteration of their master is among the rows. A first pass sorts each live object's master into
 * an insider or outsider set by its container, and a second pass decides row by row against those
 * two sets. Container checks go through EPMCommonFacade: it compares solutions when a preferred
 * container is set, and otherwise tests for a PDMLink container.
 */
package wt.epm.navigator.configuration.resultfilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wt.epm.facade.EPMCommonFacade;
import wt.epm.navigator.configuration.ResultFilter;
import wt.epm.util.log.EPMLogHelper;
import wt.fc.ObjectReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.sandbox.IOPState;
import wt.sandbox.Interoperable;
import wt.util.WTException;

public class InPreferredSolution extends AbstractResultFilter {
		// When <code>preferredSolution</code> is <code>null</code>,
		// then any PDMLink container is considered to be the preferred solution.
    private WTContainerRef preferredSolution;

    public InPreferredSolution(WTContainerRef container) {
        this.preferredSolution = container;
    }

    @SuppressWarnings("unchecked")
		public List<Object[]> filterResults(List<Object[]> searchResults, int column) throws WTException {
    	// outside preferred solution
    	Set outsiders = new HashSet();
    	// A master can end up in both sets when its live iterations lie both inside and outside
    	// the preferred solution.
    	Set insiders = new HashSet();
    	for (Object[] ob : searchResults) {
        // The cast requires the column to hold an Interoperable; any other type throws
        // ClassCastException.
        Interoperable iop = (Interoperable) ob[column];
        if (!isTerminal(iop)) {
        	if (inPreferredSolution(iop)) { // inside
        		insiders.add(iop.getMasterReference());
        	} else {
        		outsiders.add(iop.getMasterReference());
        	}
        }
    	}
    	List filteredResults = new ArrayList(searchResults.size());
    	for (Object[] ob : searchResults) {
    		Interoperable iop = (Interoperable) ob[column];
    		if (!isTerminal(iop)) {
    			// If the master has no live iteration inside the solution, every live row for it
    			// is kept; otherwise only its inside iterations stay. Example: A.1 inside and A.2
    			// outside keep only A.1, while B.1 and B.2 both outside keep both.
    			if (!insiders.contains(iop.getMasterReference())) {
    				filteredResults.add(ob);
    			} else {
    				if (inPreferredSolution(iop)) {
    					filteredResults.add(ob);
    				}
    			}
    		} else {
    			// terminal; add only if not in conflict with inside/outside
    			ObjectReference master = iop.getMasterReference();
    			// A terminal or abandoned row stays only when its master has no live row anywhere
    			// in this list.
    			if (!insiders.contains(master) && !outsiders.contains(master)) {
    				filteredResults.add(ob);
    			}
    		}
    	}
    	
			return (List<Object[]>) filteredResults;
    }

    @Override
    public ResultFilter duplicate() {
        return new InPreferredSolution(this);
    }

    /**
     * Copy constructor behind duplicate; preferredSolution is copied by reference.
     */
    protected InPreferredSolution(InPreferredSolution solution) {
        super(solution);
        this.preferredSolution = solution.preferredSolution;
    }

    private boolean inPreferredSolution(WTContained contained) {
    	return preferredSolution != null
    			? EPMCommonFacade.getFacade().isSameSolution(contained.getContainerReference(), preferredSolution)
    			: EPMCommonFacade.getFacade().isPDMLinkContainer(contained.getContainerReference());
    }

    /**
     * Objects in either terminal state are left out of the insider and outsider sets and are only
     * judged in the second pass.
     */
    private boolean isTerminal(Interoperable iop) {
        IOPState state = iop.getInteropInfo().getIopState();
        return IOPState.IOP_TERMINAL.equals(state) || IOPState.IOP_ABANDONED.equals(state);
    }
    
    protected String optionsToString() {
        StringBuilder buf = new StringBuilder();

        // The preferred container comes first, then any group-by text from the base class after a
        // comma.
        buf.append(EPMLogHelper.toString(preferredSolution));

        String options = super.optionsToString();
        
        if (!options.isEmpty()) {
            buf.append(", ").append(options);
        }
        
        return buf.toString();
    }
}
