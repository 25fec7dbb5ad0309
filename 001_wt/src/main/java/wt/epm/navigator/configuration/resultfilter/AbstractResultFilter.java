/*
 * Reduces a list of search-result rows, where each row is an Object[] and one column holds the
 * object being judged, and serves as the shared base for the concrete filters. The three-argument
 * filterResults either filters the whole list at once or, given a group-by column index, splits
 * the rows with NavigatorUtils.sort, runs the subclass's two-argument filterResults on each group
 * on its own and joins the outputs. Subclasses supply that per-list filter and a copying
 * duplicate, and extend optionsToString to add their settings to toString.
 */
package wt.epm.navigator.configuration.resultfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.configuration.ResultFilter;
import wt.epm.util.log.EPMLogHelper;
import wt.util.WTException;
import wt.util.WTStringUtilities;

public abstract class AbstractResultFilter implements ResultFilter {
    
    /**
     * Sentinel value for groupByIndex meaning there is no grouping column, so the subclass filter
     * sees the whole list.
     */
    protected static final int NULL_INDEX = -1;

    // class alias by which results are grouped before filtering
    private ClassAlias groupBy;

    public AbstractResultFilter() {
        this((ClassAlias) null);
    }
    
    public AbstractResultFilter(ClassAlias groupBy) {
        this.groupBy = groupBy;
    }
    
    public ClassAlias getGroupBy() {
        return groupBy;
    }
    
    public List<Object[]> filterResults(List<Object[]> searchResults, int column, int groupByIndex) throws WTException {
        List<Object[]> finalResults;
        
        // An empty input gives a new empty list without calling the subclass filter.
        if (searchResults.isEmpty()) {
            finalResults = new ArrayList<Object[]>();
        } else if (NULL_INDEX == groupByIndex) {
            finalResults = filterResults(searchResults, column);
        } else {
            Map<Object, List<Object[]>> resultsByGroup = NavigatorUtils.sort(searchResults, groupByIndex);
            
            finalResults = new ArrayList<Object[]>();
            
            // Output order follows the iteration order of the map returned by NavigatorUtils.sort,
            // one group after another, so rows from one group stay together.
            for (List<Object[]> originalSubResults : resultsByGroup.values()) {
                List<Object[]> filteredSubResults = filterResults(originalSubResults, column);
                
                finalResults.addAll(filteredSubResults);
            }
        }

        return finalResults;
    }

    public abstract List<Object[]> filterResults(List<Object[]> searchResults, int column) throws WTException;
    										
    public abstract ResultFilter duplicate();

    /**
     * Copy constructor used by subclass duplicate methods; the groupBy reference is copied, not
     * the alias it points to.
     */
    protected AbstractResultFilter(AbstractResultFilter filter) {
        this.groupBy = filter.groupBy;
    }

    protected String optionsToString() {
        StringBuilder buf = new StringBuilder();

        if (groupBy != null) {
            buf.append("group by=").append(EPMLogHelper.toString(groupBy));
        }

        return buf.toString();
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        
        // Output is the text WTStringUtilities.tail takes from the class name, followed by the
        // options in parentheses, or by "()" when optionsToString gives an empty string.
        buf.append(WTStringUtilities.tail(getClass().getName(), '.'));
        
        String options = optionsToString();
        
        if (options != null && !options.isEmpty()) {
            buf.append("( ").append(options).append(" )");
        } else {
            buf.append("()");
        }
        
        return buf.toString();
    }
}
