package wt.epm.navigator.configuration;

import java.util.List;

import wt.epm.navigator.ClassAlias;
import wt.util.WTException;

/**
 * Filters results <strong>after</strong> they are retrieved from DB.<br/>
 * This usually causes all results being loaded into memory of server. This can cause an
 * {@link OutOfMemoryError}.
 *
 * @see FilterConfigRule
 *
 */
public interface ResultFilter {
    
    /**
     * <p>Filters list of results.<br/>
     * Elements of this list are result rows.
     *
     * @param results list of result rows
     * @param referredPos index of left side iteration in row
     * @return filtered list of result rows
     * @throws WTException
     */
    List<Object[]> filterResults(List<Object[]> results, int referredPos) throws WTException;
    
    /**
     *<p> Filter list of results by referredPos. If groupPos is not -1 the filtering is applied for all
     * referredPos objects that specify the same object at groupPos</p>
     * 
     * @param results list of result rows
     * @param referredPos index of left side iteration in row
     * @param groupPos if not -1, filtering is applied for an object at referredPos for all iterations  
     *                   that have the same object as groupPos
     * @return filtered list of result rows
     * @throws WTException
     */
    List<Object[]> filterResults(List<Object[]> results, int referredPos, int groupPos) throws WTException;
    
    /**
     * <p>Returns the alias of the class in result tuples which should be used as
     * criterion for grouping results.<br/>
     * This can be the reference owner in order to select one of x references from a single
     * reference owner.<br/>
     * Or it can be the base side of an structure in order to select one of n usagelinks that
     * belongs to the same usage.</p>
     *
     * @return explicit group by, or null
     */
    ClassAlias getGroupBy();
    
    /**
     * <p>duplicate method
     *
     * @return copy of filter
     */
    ResultFilter duplicate();
    
}
