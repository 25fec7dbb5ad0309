package wt.epm.filter;

import wt.filter.NavigationFilter2;
import wt.util.WTException;

/**
 * Navigation filter stopping a structure navigation at simplified representations (ESRs): they
 * stay in the result but their members are not navigated.
 */
public class StopIfSimplifiedFilter extends NavigationFilter2 {

	static final long serialVersionUID = 1L;

	public static StopIfSimplifiedFilter newStopIfSimplifiedFilter() throws WTException {
		StopIfSimplifiedFilter filter = new StopIfSimplifiedFilter();
		filter.initialize();
		return filter;
	}
}
