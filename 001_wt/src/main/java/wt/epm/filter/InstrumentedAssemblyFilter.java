/*
 * A persistable navigation filter whose superclass is NavigationFilter2. Callers get instances
 * from the static factory, which runs initialize before returning the filter.
 */
package wt.epm.filter;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.filter.NavigationFilter2;
import wt.util.WTException;

/**
 * Navigation filter for instrumented assembly links.
 */
@GenAsPersistable(superClass = NavigationFilter2.class)
public class InstrumentedAssemblyFilter extends _InstrumentedAssemblyFilter {

	static final long serialVersionUID = 1L;

	/**
	 * Creates new InstrumentedAssemblyFilter
	 */
	@SuppressWarnings("deprecation")
	public static InstrumentedAssemblyFilter newInstrumentedAssemblyFilter() throws WTException {
		InstrumentedAssemblyFilter filter = new InstrumentedAssemblyFilter();
		// Called before the filter is returned, so no caller receives an uninitialized instance.
		filter.initialize();
		return filter;
	}

}
