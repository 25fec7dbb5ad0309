package wt.epm.navigator.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Base class to comfortably implement custom configuration rules.<br/>
 * This rule adds the following functionality:<br/><br/>
 *
 * <ul>
 *     <li>
 *         Allows to define static filters ({@link Filter}s) that are applied before results are retrieved from DB.<br/>
 *         Use this mechanism to restrict a query directly in DB e.g. using {@link wt.epm.navigator.filter.InBaseline}.
 *     </li>
 *
 *     <li>
 *         Allows to define dynamic filters ({@link Filter}s) that are applied before results are retrieved from DB,
 *         see {@link #prepareFilter(NavigatorQuery)}.<br/>
 *     </li>
 *
 *     <li>
 *         Allows to define {@link ResultFilter}s that are applied after all results are retrieved from DB.
 *     </li>
 * </ul><br/>
 *
 * <p><em>Result filters cause a post processing, thus they might be in conflict with result amount limits!</em></p>
 *
 */
public abstract class FilterConfigRule extends AbstractConfigRule {
    
    /**
     * Result filters given through filterResultsBy; the clone constructor copies each one with
     * duplicate().
     */
    private List<ResultFilter> resultFilter = new ArrayList<ResultFilter>();
    
    /**
     * <p>Specifies filters to apply on whole result set after all results are retrieved from DB.<br/>
     * This will cause all result to be loaded into memory before passing them to specified filters.</p>
     *
     * @param filters filters to apply on result set
     */
    public void filterResultsBy(ResultFilter... filters) {
        // Appends, so repeated calls add up and duplicates are kept. A call with no arguments adds
        // nothing.
        this.resultFilter.addAll(Arrays.asList(filters));
    }
    
    /**
     * @return list of applied filters
     */
    public List<ResultFilter> getResultFilters() {
        // Read-only view of the live list, so filters added later show through it.
        return Collections.unmodifiableList(resultFilter);
    }
    
    /**
     * <p>Creates new instance.
     *
     * @param filters filters that filter results directly on DB
     */
    public FilterConfigRule(Filter... filters) {
        super(filters);
    }

    /**
     * <p>clone constructor.
     *
     */
    protected FilterConfigRule(FilterConfigRule r) {
	super(r);
	// Each filter is duplicated so the copy and this rule never share filter instances.
	for(ResultFilter a : r.getResultFilters()) {
	    this.resultFilter.add(a.duplicate());
	}
    }

    @Override
    public abstract FilterConfigRule duplicate();

    /**
     * {@inheritDoc}
     * <p>First this method duplicates the configuration context query, removes its configuration
     * rule and applies the static and dynamic filters to the copy.<br/>
     * The copy is then executed either with an internal result collector, if no result filters are
     * specified, or with a {@link FilterAdapter}.</p>
     */
    @Override
    public WTSet process(ConfigurationHandler.ConfigurationContext ctx, ResultCollector collector) throws WTException {
        // Works on a copy, so the query in the context keeps its own rule and filters.
        NavigatorQuery  q = ctx.getQuery().duplicate();
        // The copy is executed without this configuration rule attached; only the filters added
        // below restrict it.
        q.setConfigurationRule(null, ctx.getIterationAlias());
        
        // Must run before execute, because these filters restrict the DB query itself.
        applyFilters(q);
        // Dynamic result filters come first, then the explicitly given ones; the order matters
        // because each filter only sees what the previous one kept.
        List<ResultFilter>      rf = collectResultFilters(q);
        UnresolvedMastersHandler  uh = new UnresolvedMastersHandler(ctx, collector);
        // Without result filters no rows are buffered and they go straight to the handler.
        if (!rf.isEmpty()) {
            FilterAdapter   adapt = new FilterAdapter(q, rf, uh);
            // The adapter only buffers here; nothing reaches the handler until filterResults runs.
            q.execute(ctx.getSeeds(), adapt);
            // Must follow execute, since the adapter holds every row in memory until this point.
            adapt.filterResults();
        }
        else q.execute(ctx.getSeeds(), uh);
        return uh.getResolvedMasters();
    }
    
    /**
     * Adds filters, which were specified in the constructor, to query and applies dynamic filters.
     */
    private void applyFilters(NavigatorQuery query) throws WTException {
        query.addFilters(getFilters());
        Filter  prepared = prepareFilter(query);
        if (prepared != null) query.addFilters(prepared);
    }
    
    /**
     * Prepare result filters and combine them dynamically generated and explicitly defined ones.
     */
    private List<ResultFilter> collectResultFilters(NavigatorQuery query) throws WTException {
        List<ResultFilter>  filter = new ArrayList<ResultFilter>();
        filter.addAll(prepareResultFilters(query));
        filter.addAll(getResultFilters());
        return filter;
    }
    
    /**
     * Implement this method in order to dynamically create filters which are applied to DB query
     * in order to eliminate iterations that never will be needed.
     *
     * @param query invoking query
     * @return filter to apply on query, or null
     * @throws WTException
     */
    public abstract Filter prepareFilter(NavigatorQuery query) throws WTException;

    /**
     * Implement this method in order to dynamically prepare the result filters from given query.<br/>
     * <em>Note that this method is executed once for the whole query, with the consequence that the
     * exceptions thrown from here will affect the whole query.</em>
     *
     * @param query invoking query
     * @return list of result filters
     * @throws WTException
     */
    public abstract List<ResultFilter> prepareResultFilters(NavigatorQuery query) throws WTException;
    
    /**
     * Collector that holds every row of the query, runs the result filters in list order and then
     * passes the surviving rows to the wrapped collector.
     */
    private static class FilterAdapter implements ResultCollector {
        private NavigatorQuery          query;
        private List<ResultFilter>      filters;
        private ResultCollector         collector;
        private List<Object[]>          rows;
        
        private FilterAdapter(NavigatorQuery query, List<ResultFilter> filters,
                                        ResultCollector collector) {
            this.query = query;
            this.filters = filters;
            this.collector = collector;
            this.rows = new ArrayList<Object[]>();
        }
        
        @Override
        public void addRow(Object[] row) throws WTException {
            rows.add(row);
        }
        
        public void filterResults() throws WTException {
            // The iteration column is resolved once and is the same for every filter.
            int     iPos = getIterationIndex();
            List<Object[]> remaining = rows;
            for (ResultFilter r : filters) {
                // Chained: with 100 rows, if the first filter keeps 40, the second filter sees
                // only those 40.
                remaining = r.filterResults(remaining, iPos, getGroupByIndex(r));
            }
            for (Object[] row : remaining) collector.addRow(row);
        }
        
        private int getGroupByIndex(ResultFilter r) {
            ClassAlias      groupBy = r.getGroupBy();
            // -1 means no grouping, which is the groupPos convention of ResultFilter.
            return groupBy != null ? query.getSelector().searchFor(groupBy) : -1;
        }
        
        private int getIterationIndex() {
            return query.getSelector().getIndexOf(query.getIteratedClass());
        }
        
    }
    
}
