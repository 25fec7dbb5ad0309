/*
 * Keeps only the row holding the latest iteration for each distinct Version key, which combines
 * master, version identifier, one-off identifier and view, so several versions of one master can
 * each keep their newest iteration. Version.sort puts the column objects into buckets by key,
 * Iteration.selectLatest picks one object per bucket, and rows are kept in input order when their
 * object won. The static entry points follow LatestPerMaster: one runs the instance filter without
 * groupBy, and the other drops rows whose Version key also occurs among a second list's objects,
 * per group when a group index is given.
 */
package wt.epm.navigator.configuration.resultfilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.configuration.ResultFilter;
import wt.util.WTException;
import wt.vc.Iterated;

public class LatestPerVersion
extends AbstractResultFilter {
    
    public LatestPerVersion() {
        super();
    }
    
    public LatestPerVersion(ClassAlias groupBy) {
        super(groupBy);
    }

    @SuppressWarnings("unchecked")
    public List<Object[]> filterResults(List<Object[]> searchResults, int column)
                    throws WTException {

        if (searchResults.isEmpty()) {
            return new ArrayList<Object[]>();
        }

        List<Iterated> objects = NavigatorUtils.extractObjects(searchResults, column);

        // Buckets rely on Version.equals and hashCode. Example: A.1 and A.3 of one master share
        // bucket A and B.1 gets its own bucket, so A.3 and B.1 both survive.
        Map<Version, Set<Iterated>> latestPerMasterVersion = Version.sort(objects);

        Set<Iterated> latestPerMaster = new HashSet<Iterated>();

        for (Set<Iterated> group : latestPerMasterVersion.values()) {
            // Each bucket holds at least one object, as selectLatest requires.
            latestPerMaster.add(Iteration.selectLatest(group));
        }

        List<Object[]> filteredResults = new ArrayList<Object[]>();

        for (Object[] row : searchResults) {
            // Matching is by Iterated equality, so every row carrying a winning object is kept.
            if (latestPerMaster.contains(row[column])) {
                filteredResults.add(row);
            }
        }

        return filteredResults;
    }

    public ResultFilter duplicate() {
        return new LatestPerVersion(this);
    }

    protected LatestPerVersion(LatestPerVersion filter) {
        super(filter);
    }

    /**
     * Convenience entry that builds a filter without groupBy and delegates to the grouping-aware
     * filterResults.
     */
    public static List<Object[]> filter(List<Object[]> searchResults, int column, int groupByIndex)
                    throws WTException {
        LatestPerVersion finder = new LatestPerVersion();
        
        return finder.filterResults(searchResults, column, groupByIndex);
    }

    /**
     * In grouped mode, a group with no rows in options is compared against an empty list and so
     * keeps all its rows.
     */
    public static List<Object[]> filter(List<Object[]> searchResults, List<Object[]> options, int column,
                    int groupByIndex) throws WTException {
        if (searchResults.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        
        List<Object[]> finalResults;
        
        if (NULL_INDEX == groupByIndex) {
            finalResults = filter(searchResults, options, column);
        } else {
            Map<Object, List<Object[]>> resultsByGroup = NavigatorUtils.sort(searchResults, groupByIndex);
            Map<Object, List<Object[]>> optionsByGroup = NavigatorUtils.sort(options, groupByIndex);
            
            finalResults = new ArrayList<Object[]>();
            
            for (Map.Entry<Object, List<Object[]>> e : resultsByGroup.entrySet()) {
                Object groupKey = e.getKey();
                List<Object[]> originalSubResults = e.getValue();
                List<Object[]> optionsSubResults = optionsByGroup.get(groupKey);
                
                if (null == optionsSubResults) {
                    optionsSubResults = Collections.emptyList();
                }
                
                List<Object[]> filteredSubResults = filter(originalSubResults, optionsSubResults, column);
                
                finalResults.addAll(filteredSubResults);
            }
        }
        
        return finalResults;
    }
    
    // keeps the rows whose version does not occur in options
    private static List<Object[]> filter(List<Object[]> searchResults, List<Object[]> options, int column)
                    throws WTException {
        if (searchResults.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        
        List<Iterated> optionsObjects = NavigatorUtils.extractObjects(options, column);
        // Only the Version keys of the options are used; the iterations grouped under them are
        // not.
        Map<Version, Set<Iterated>> optionsLatestPerMaster = Version.sort(optionsObjects);
        Set<Version> optionsKeys = optionsLatestPerMaster.keySet();

        List<Iterated> allObjects = NavigatorUtils.extractObjects(searchResults, column);
        Map<Version, Set<Iterated>> allLatestPerMaster = Version.sort(allObjects);
        Set<Iterated> objectsNotInOptions = new HashSet<Iterated>();
        
        // Every iteration of a Version absent from options is kept and no latest pick is made, so
        // A.1 and A.2 both survive when options has no version A.
        for (Map.Entry<Version, Set<Iterated>> e : allLatestPerMaster.entrySet()) {
            Version version = e.getKey();
            
            if (!optionsKeys.contains(version)) {
                objectsNotInOptions.addAll(e.getValue());
            }
        }
        
        List<Object[]> filteredResults = new ArrayList<Object[]>();
        
        for (Object[] row : searchResults) {
            if (objectsNotInOptions.contains(row[column])) {
                filteredResults.add(row);
            }
        }
        
        return filteredResults;
    }
}
