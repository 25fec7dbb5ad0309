/*
 * Keeps, for each master, only the rows that hold the latest of its iterations among the given
 * rows, as judged by Iteration.selectLatest from version, iteration series and working-copy state.
 * The instance filter builds a set of iterations per master, picks one winner from each set and
 * keeps the rows whose column object is a winner, in input order. The static entry points either
 * run that logic directly, or take a second result list and drop rows whose master appears in it.
 * When a group index is given, both lists are grouped by the same column first.
 */
package wt.epm.navigator.configuration.resultfilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.configuration.ResultFilter;
import wt.epm.util.EPMHelper;
import wt.util.WTException;
import wt.vc.Iterated;

public class LatestPerMaster
extends AbstractResultFilter {

	
	public LatestPerMaster() {
		super();
	}

	public LatestPerMaster(ClassAlias groupBy) {
		super(groupBy);
	}

	@SuppressWarnings("unchecked")
	public List<Object[]> filterResults(List<Object[]> searchResults, int column) throws WTException {
		if (searchResults.isEmpty()) {
			return new ArrayList<Object[]>();
		}

		// The column values are collected here, and each one is used as an Iterated below.
		List<Iterated> objects = NavigatorUtils.extractObjects(searchResults, column);

		Map<Object, Set<Iterated>> objectsInMaster = new HashMap<Object, Set<Iterated>>();

		for (Iterated obj : objects) {
			// The key is the master reference object itself, so rows share a set only when their
			// master references are equal under equals and hashCode.
			Set<Iterated> objsPerMaster = objectsInMaster.get(obj.getMasterReference());

			if (objsPerMaster == null) {
				objsPerMaster = new HashSet<Iterated>();
				objectsInMaster.put(obj.getMasterReference(), objsPerMaster);
			}

			objsPerMaster.add(obj);
		}

		Set<Iterated> latestPerMaster = new HashSet<Iterated>();

		for (Set<Iterated> objsPerMaster : objectsInMaster.values()) {
			// Each set was created while adding its first object, so it is never empty, which
			// selectLatest requires.
			latestPerMaster.add(Iteration.selectLatest(objsPerMaster));
		}

		List<Object[]> filteredResults = new ArrayList<Object[]>();

		for (Object[] pernmasterRow : searchResults) {
			// Matching is by Iterated equality, so every row that carries a winning object is
			// kept, duplicates included.
			if (latestPerMaster.contains(pernmasterRow[column])) {
				filteredResults.add(pernmasterRow);
			}
		}

		return filteredResults;
	}

	public ResultFilter duplicate() {
		return new LatestPerMaster(this);
	}

	protected LatestPerMaster(LatestPerMaster filter) {
		super(filter);
	}
    
    /**
     * Convenience entry that builds a filter without groupBy and delegates to the grouping-aware
     * filterResults.
     */
    public static List<Object[]> filter(List<Object[]> searchResults, int column, int groupByIndex)
                    throws WTException {
        LatestPerMaster latestPerMaster = new LatestPerMaster();
        
        return latestPerMaster.filterResults(searchResults, column, groupByIndex);
    }

    /**
     * Example in grouped mode: a group found in searchResults but not in allResults2 is compared
     * against an empty list, so all its rows are kept; groups found only in allResults2 add
     * nothing.
     */
    public static List<Object[]> filter(List<Object[]> searchResults, List<Object[]> allResults2, int column, int groupByIndex)
                    throws WTException {
        if (searchResults.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        
        List<Object[]> finalResults;
        
        if (NULL_INDEX == groupByIndex) {
            finalResults = filter(searchResults, allResults2, column);
        } else {
            Map<Object, List<Object[]>> resultsByGroup = NavigatorUtils.sort(searchResults, groupByIndex);
            Map<Object, List<Object[]>> allResults2ByGroup = NavigatorUtils.sort(allResults2, groupByIndex);
            
            finalResults = new ArrayList<Object[]>();
            
            for (Map.Entry<Object, List<Object[]>> e : resultsByGroup.entrySet()) {
                Object groupKey = e.getKey();
                List<Object[]> originalSubResults = e.getValue();
                List<Object[]> allResults2SubResults = allResults2ByGroup.get(groupKey);
                
                if (null == allResults2SubResults) {
                    // The empty list keeps the private filter from receiving null.
                    allResults2SubResults = Collections.emptyList();
                }
                
                List<Object[]> filteredSubResults = filter(originalSubResults, allResults2SubResults, column);
                
                finalResults.addAll(filteredSubResults);
            }
        }
        
        return finalResults;
    }
    
    // keeps the rows whose master does not occur in allResults2
    private static List<Object[]> filter(List<Object[]> searchResults, List<Object[]> allResults2, int column)
                    throws WTException {
        if (searchResults.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        
        // Only the key set of the master index is used; each row's getMasterReference().getKey()
        // is looked up in it.
        List<Iterated> latestAllIterated2 = NavigatorUtils.extractObjects(allResults2, column);
        Map<?, ?> latestPerMaster2 = EPMHelper.indexByMaster(latestAllIterated2);
        Set<?> masters2 = latestPerMaster2.keySet();
        List<Object[]> filteredResults = new ArrayList<Object[]>();

        for (Object[] row : searchResults) {
        	Iterated iterated = (Iterated) row[column];
          Object iteratedMaster = iterated.getMasterReference().getKey();

					if (!masters2.contains(iteratedMaster)) {
            filteredResults.add(row);
          }
        }
        
        return filteredResults;
    }
}
