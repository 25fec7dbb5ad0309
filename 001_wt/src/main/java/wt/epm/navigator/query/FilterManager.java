package wt.epm.navigator.query;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.epm.filter.EPMResultRuleFilter;
import wt.epm.filter.EPMResultRuleFilterCache;
import wt.epm.util.log.EPMProfiler;
import wt.fc.collections.WTValuedMap;
import wt.filter.FilterCache;
import wt.filter.NavigationFilter2;
import wt.filter.NavigationFilterDelegate2;
import wt.filter.NavigationFilterDelegateFactory;
import wt.navigation.NavigationUnit;
import wt.util.WTException;

/**
 * Runs an ordered set of navigation filters over navigation units, each filter with its own
 * FilterCache.
 */
public class FilterManager {

    private static final NavigationFilterDelegateFactory filterDelegateFactory = new NavigationFilterDelegateFactory();

    private Map<NavigationFilter2, FilterCache> filterToCache;

    private EPMProfiler profiler;

    @SuppressWarnings("nls")
    public FilterManager(Collection<NavigationFilter2> filters, WTValuedMap bounds, boolean validateAccess) throws WTException {
	/*
	 * Linked map to ensure ESR filter is run (if any) before
	 * user-provided filters.
	 */
	filterToCache = new LinkedHashMap<>();

	/*
	 * If we were provided bounds, get the ESR filter (but create a new one
	 * if needed and asked) and initialize it with those bounds. Add this
	 * one first so that it does its work before any user-provided
	 * filters.
	 */
	if (null != bounds && !bounds.isEmpty()) {
	    // With null or empty bounds no ESR filter is added at all. The loop below still skips
	    // every EPMResultRuleFilter passed in, so such a filter is then dropped.
	    EPMResultRuleFilter esrFilter = getESRFilter(filters, validateAccess);
	    if (null != esrFilter) {
		((EPMResultRuleFilterCache) addFilter(esrFilter)).initialize(bounds);
	    }
	}

	/*
	 * Add all remaining user-provided filters, skipping ESR filter if we
	 * read one and already added it.
	 */
	for (NavigationFilter2 filter : filters) {
	    if (!(filter instanceof EPMResultRuleFilter)) {
		addFilter(filter);
	    }
	}

	this.profiler = EPMProfiler.getProfiler();
    }

    private FilterManager(Map<NavigationFilter2, FilterCache> filterToCache) {
	this.filterToCache = filterToCache;
	this.profiler = EPMProfiler.getProfiler();
    }

    private EPMResultRuleFilter getESRFilter(Collection<NavigationFilter2> filters, boolean validateAccess) {
	for (NavigationFilter2 filter : filters) {
	    if (filter instanceof EPMResultRuleFilter) {
		return (EPMResultRuleFilter) filter;
	    }
	}
	// Only the first EPMResultRuleFilter in the collection is used. A new one is created only when
	// validateAccess is true.
	return validateAccess ? new EPMResultRuleFilter() : null;
    }

    private FilterCache addFilter(NavigationFilter2 filter) {
	FilterCache cache = FilterManager.filterDelegateFactory.getDelegate(filter).newFilterCache();
	// There is one cache per filter instance, and adding the same filter again replaces its cache.
	this.filterToCache.put(filter, cache);
	return cache;
    }

    @SuppressWarnings("nls")
    public <T extends NavigationUnit> void filter(Collection<T> elements) throws WTException {
	// Filters run in insertion order, each over the full collection.
	for (Map.Entry<NavigationFilter2, FilterCache> entry : filterToCache.entrySet()) {
	    NavigationFilter2 filter = entry.getKey();
	    FilterCache cache = entry.getValue();
	    NavigationFilterDelegate2 delegate = filterDelegateFactory.getDelegate(filter);

	    /*
	     * Establish a profiler operation for debugging purposes.
	     */
	    EPMProfiler.ProfilerOperation operation = null;
	    // The profiler may be null, and then no timing is recorded.
	    if (null != this.profiler) {
		operation = this.profiler.startOperation(FilterManager.class, "filtered %1$d navigation unit(s) using filter %2$s and delegate %3$s", elements.size(), filter.getClass().getName(), delegate.getClass().getName());
	    }

	    // Use the filter and delegate to yield an evaluated cache.
	    delegate.filter(elements, filter, cache, null);

	    if (null != operation) {
		operation.markAsComplete();
	    }
	}
    }

    public static FilterManager restoreManager(Collection<NavigationFilter2> filters, Map<String, FilterCache> savedCaches) {
	Map<String, NavigationFilter2> sortFilters = FilterManager.sortByClass(filters);
	Map<NavigationFilter2, FilterCache> filterToCache = new LinkedHashMap<>();

	// The restored order follows savedCaches, which serializeFilterCaches writes in run order, so
	// the ESR filter stays first.
	for (Map.Entry<String, FilterCache> entry : savedCaches.entrySet()) {
	    String filterClass = entry.getKey();
	    NavigationFilter2 filter = sortFilters.get(filterClass);

	    /*
	     * If we did not find the filter, and it is signalled to be the
	     * ESR filter, restore a new ESR filter.
	     */
	    if (null == filter && filterClass.equals(EPMResultRuleFilter.class.getName())) {
		filter = new EPMResultRuleFilter();
	    }

	    filterToCache.put(filter, entry.getValue());
	}

	return new FilterManager(filterToCache);
    }

    /**
     * Keys are class names, so two filters of the same class collapse to the later one's cache.
     */
    public Map<String, FilterCache> serializeFilterCaches() {
	Map<String, FilterCache> savedCaches = new LinkedHashMap<>();

	for (Map.Entry<NavigationFilter2, FilterCache> entry : filterToCache.entrySet()) {
	    savedCaches.put(entry.getKey().getClass().getName(), entry.getValue());
	}

	return savedCaches;
    }

    private static Map<String, NavigationFilter2> sortByClass(Collection<NavigationFilter2> filters) {
	Map<String, NavigationFilter2> sorted = new HashMap<>();

	for (NavigationFilter2 filter : filters) {
	    // A later filter of the same class replaces an earlier one.
	    sorted.put(filter.getClass().getName(), filter);
	}

	return sorted;
    }

}
