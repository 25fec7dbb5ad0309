package wt.epm.navigator;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import wt.epm.navigator.configuration.UseIterationInCache;
import wt.epm.navigator.query.FilterManager;
import wt.epm.navigator.query.PathOccurrence;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultGraph;
import wt.epm.navigator.query.Tracer;
import wt.epm.navigator.query.Tracer.UnfinishedPath;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.util.log.EPMProfiler;
import wt.epm.util.log.EPMProfiler.ProfilerOperation;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.filter.FilterCache;
import wt.filter.NavigationFilter2;
import wt.navigation.NavigationCache;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.Iterated;
import wt.vc.Mastered;

/**
 * Navigates a relationship network level by level, starting at one or more seed objects, with the ability to navigate
 * to further levels by resuming a prior navigation. The state of the navigation (level, unfinished paths, filter caches
 * and modes) is kept in a {@link Cache} stored in the {@link wt.navigation.NavigationCache} supplied at construction,
 * so that a later navigator on the same relationship class continues where the previous one stopped.
 * <p>
 * The TraversalMode describes the type of search to conduct, and the CollectItems specify which information to
 * retrieve on each node in the search result. SEED_ID (unless SEED or SEED_ID is already requested) and OTHERSIDE are
 * always added to the collected items. If the configuration of the relationship has rules, iterations already held in
 * the navigation cache are used first.
 * <p>
 * Modes of operation of the navigator:
 * <dl>
 * <dt>ESRFiltering</dt>
 * <dd>Enabled by default.</dd>
 * 
 * <dt>InstrumentedAssemblyFiltering</dt>
 * <dd>Only takes effect if the property wt.epm.navigator.InstrumentedAssemblySupport is enabled.</dd>
 * 
 * <dt>ExcludeAdjoiningMembers</dt>
 * <dd>Disabled by default.</dd>
 * </dl>
 * 
 */
public class IncrementalNavigator
{
    /******
     * Enumeration of traversal modes: STRUCTURE - no paths are found STRUCTURE_N_PATHS - paths are calculated from seeds
     * to found nodes, see the description on ResultGraph:
     * 
     * @see wt.epm.navigator.query.ResultGraph
     ******/
    public static enum TraversalMode
    {
        TRAVERSE_STRUCTURE,
        TRAVERSE_STRUCTURE_N_PATHS
    }

    private static final EPMLogger logger = EPMLogger.getLogger(IncrementalNavigator.class);
    private static boolean INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = false;

    private long nextAvailableId;
    private int level;
    private RelationshipHandler handler;
    private FilterManager filterManager;
    private Set<UnfinishedPath> unfinishedPaths;
    private TraversalMode mode;
    private boolean esrFiltering;
    private boolean instrumentedAssemblyFiltering;
    private boolean excludeAdjoiningMembers;
    private Cache cache;
    private NavigationCache collectorCache;
    private EPMProfiler profiler;

    static
    {
        try
        {
            // Read once at class load. Any failure to read the property leaves instrumented
            // assembly filtering off for the whole JVM.
            INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT =
                            WTProperties.getLocalProperties().getProperty("wt.epm.navigator.InstrumentedAssemblySupport",
                                            false);
        } catch (Throwable t)
        {
            t.printStackTrace();
            INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = false;
        }
    }

    /**
     * Creates an IncrementalNavigator on the provided relationship. If a navigation state for the relationship class is
     * already held in the collectorCache, it is restored; otherwise a new state is created and saved there.
     * 
     * @param relationship
     *            the relationship to base the search on.
     * 
     * @param mode
     *            Symbolic configuration of the search mode: this determines if paths are computed or not
     * 
     * @param collectorCache
     *            the cache to be used for holding the iteration cache and other info.
     * 
     * @param collectItems
     *            the set of desired CollectItems.
     * 
     * @throws WTException
     */
    public IncrementalNavigator(Relationship relationship, TraversalMode mode, NavigationCache collectorCache,
                    CollectItem... collectItems) throws WTException
    {
        this.collectorCache = collectorCache;

        // State is keyed by the relationship's class name, so every relationship of the same class
        // shares one navigation state in this collector cache.
        this.cache = Cache.getCache(relationship, this.collectorCache);

        if (cache != null)
        {
            this.nextAvailableId = cache.nextAvailableId;
            this.level = cache.level;
            // The mode passed to the constructor is ignored when a state already exists; the mode
            // of the first navigator is kept.
            this.mode = cache.mode;
            this.esrFiltering = cache.esrFiltering;
            // A restored flag is honoured only while the InstrumentedAssemblySupport property is
            // on in this JVM; a cached true becomes false otherwise.
            this.instrumentedAssemblyFiltering = cache.instrumentedAssemblyFiltering && INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT ;
            this.excludeAdjoiningMembers = cache.excludeAdjoiningMembers;

            // The filter manager is transient in Cache, so after the state has been read back it
            // is rebuilt here from the serialized filter caches. Later navigators on the same
            // state reuse that instance.
            this.filterManager = cache.restoreFilterManager(getNavigationFilters(relationship));

            // This set is the same instance the cache holds, so the additions and removals made
            // during navigation are seen by the cache directly. Level, ids and modes still need
            // cache.synchronize.
            this.unfinishedPaths = cache.unfinishedPaths;
        } else
        {
            this.nextAvailableId = 1L;
            this.level = 0;
            this.mode = mode;
            this.esrFiltering = true;
            this.instrumentedAssemblyFiltering = INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
            this.excludeAdjoiningMembers = false;

            this.unfinishedPaths = new HashSet<UnfinishedPath>();

            // The filter manager is still null at this point; it is filled in by the first trace
            // and copied into the cache by synchronize in _navigate.
            this.cache = new Cache(this);
            Cache.saveCache(cache, relationship, this.collectorCache);
        }
        // The handler is rebuilt by every navigator, so its collect items and cache rule are not
        // part of the saved state.
        handler = constructHandler(relationship, collectItems);
        profiler = EPMProfiler.getProfiler();
    }

    /**
     * returns the currently active state of the Occurrence path search filtering Enabled by default.
     */
    public boolean isESRFiltering()
    {
        return esrFiltering;
    }

    public void setESRFiltering(boolean b)
    {
        if (esrFiltering != b)
        {
            esrFiltering = b;
            cache.synchronize(this);
        }
    }


    /**
     * Returns the current state of instrumented assembly filtering.
     */
    public boolean isInstrumentedAssemblyFiltering()
    {
        return instrumentedAssemblyFiltering;
    }

    /**
     * Set whether the search should use instrumented assembly filtering. This only takes effect if the property
     * wt.epm.navigator.InstrumentedAssemblySupport is enabled.
     */
    public void setInstrumentedAssemblyFiltering(boolean b)
    {
        if (instrumentedAssemblyFiltering != b)
        {
            instrumentedAssemblyFiltering = b && INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
            cache.synchronize(this);
        }
    }

    /**
     * Returns whether adjoining members of an ESR are excluded.
     */
    public boolean areAdjoiningMembersOfESRExcluded()
    {
        return excludeAdjoiningMembers;
    }

    /**
     * Specifies whether adjoining members of an ESR are excluded.
     */
    public void excludeAdjoiningMembersOfESR(boolean b)
    {
        if (excludeAdjoiningMembers != b)
        {
            excludeAdjoiningMembers = b;
            cache.synchronize(this);
        }
    }

    /**
     * Given a list of objects, this method navigates the relationship without its configuration and returns the
     * objects found, connected to the specified list. This has no impact on any previously found paths or the set of
     * unfinished paths in the navigation.
     * 
     * @param objects
     *            the seeds to navigate from.
     * @throws WTException
     * 
     * @returns the objects found.
     */
    @SuppressWarnings("deprecation")
    public WTCollection hasChildren(WTCollection objects) throws WTException
    {
        WTSet members = null;
        Relationship r = handler.getRelationship();
        Configuration config = r.getConfiguration();
        try
        {
            // The configuration is cleared to navigate the raw relationship and restored in
            // finally, even when the navigation throws.
            r.setConfiguration(null);
            members = EPMNavigateHelper.navigate(objects, r, new CollectItem[] {CollectItem.SEED_ID})
                            .getResults(new WTHashSet());
        } finally
        {
            r.setConfiguration(config);
        }

        // Ensure that results are connected so that further query results can be connected to the objects in the
        // original collection
        members.connectAll(objects, false);
        return members;
    }

    /**
     * Navigate a specified number of levels from the seed. On the first call the structure is traced from the seed;
     * later calls resume the unfinished paths of prior navigations that end at the seed. The object returned in the
     * StandardCollector is a {@link ResultGraph}.
     * 
     * @param seed
     *            the objects to navigate from
     * 
     * @param level
     *            the number of levels to navigate
     * 
     * @throws WTException
     * 
     * @returns the collector holding the calculated result graph.
     */
    public StandardCollector navigate(WTCollection seed, int level) throws WTException
    {
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("");
                logger.debug("navigate(): level %1$d, %2$s, %3$s, Cache: %4$s, ESR Filtering %5$s, Adjoining Members %6$s",
                                this.level, EPMLogHelper.toString(seed), mode.toString(), cache.identifier.toString(),
                                esrFiltering ? "ON" : "OFF", excludeAdjoiningMembers ? "EXCLUDED" : "INCLUDED");
                handler.getRelationship().debug(logger, "");
                // The call stack is dumped for the first navigation of a state, or on every call
                // when trace logging is on.
                if (logger.isTraceEnabled() || 0 == this.level)
                {
                    logger.debug("");
                    logger.debug("Called From:");
                    for (StackTraceElement element : new Exception().getStackTrace())
                    {
                        logger.debug(element);
                    }
                }
            }

            ProfilerOperation profilerOp = null;
            if (profiler != null)
            {
                profilerOp =
                                profiler.startOperation(IncrementalNavigator.class,
                                                "navigate(): %1$d seed(s), level %2$d, %3$s, Cache: %4$s, ESR Filtering %5$s, Adjoining Members %6$s",
                                                seed.size(), this.level, mode.toString(), cache.identifier.toString(),
                                                esrFiltering ? "ON" : "OFF",
                                                excludeAdjoiningMembers ? "EXCLUDED" : "INCLUDED");
                profilerOp.addComplexParameters(handler.getRelationship());
            }

            StandardCollector out = _navigate(seed, level);

            if (profilerOp != null)
            {
                profilerOp.markAsComplete();
            }

            return out;
        } catch (Exception e)
        {
            logger.logException(e);
            // The catch only logs; the same exception is rethrown unchanged.
            throw e;
        }
    }

    private StandardCollector _navigate(WTCollection seed, int level) throws WTException
    {
        StandardCollector out = new StandardCollector();

        ResultGraph result = null;

        // Only the first navigation on a state traces from the seed; trace also creates the filter
        // manager and the first id range. A first call with level 0 leaves this.level at 0, so the
        // next call traces again.
        if (0 == this.level)
        {
            result = trace(seed, level);
        } else
        {
            // Only unfinished paths ending at one of the seeds are resumed; the rest stay
            // unfinished for later calls.
            result = resume(seed, getPathsToExtend(seed), level);
        }
        // The level accumulates over calls, e.g. navigate(seed, 2) then navigate(seed, 3) leaves
        // it at 5.
        this.level += level;

        // New unfinished paths are added before synchronizing, so the cache saves them together
        // with the new level, id and filter manager.
        unfinishedPaths.addAll(getUnfinishedPaths(result));
        cache.synchronize(this);

        out.addResult(result);
        return out;
    }

    /**
     * Method will resume the search from the supplied occurrence paths for the given number of levels.
     * 
     * @param paths
     *            the (non-null) list of paths to resume finding outgoing relationships from
     */
    public StandardCollector navigate(Set<? extends EPMPathToOccurrence> paths, int level) throws WTException
    {
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("");
                logger.debug("navigate(): %1$d occurrence(s), level %2$d, %3$s, Cache: %4$s", paths.size(), this.level,
                                mode.toString(), cache.identifier.toString());

                for (EPMPathToOccurrence occurrence : paths)
                {
                    logger.debug("            %1$s", occurrence.toString());
                }
                handler.getRelationship().debug(logger, "");
                if (logger.isTraceEnabled())
                {
                    logger.trace("");
                    logger.trace("Called From:");
                    for (StackTraceElement element : new Exception().getStackTrace())
                    {
                        logger.trace(element);
                    }
                }
            }

            ProfilerOperation profilerOp = null;
            if (profiler != null)
            {
                profilerOp =
                                profiler.startOperation(IncrementalNavigator.class,
                                                "navigate(): %1$d occurrence(s), level %2$d, %3$s, Cache: %4$s",
                                                paths.size(), this.level, mode.toString(), cache.identifier.toString());
                profilerOp.addComplexParameters(handler.getRelationship());
            }

            StandardCollector out = _navigate(paths, level);

            if (profilerOp != null)
            {
                profilerOp.markAsComplete();
            }
            return out;
        } catch (Exception e)
        {
            logger.logException(e);
            throw e;
        }
    }

    private StandardCollector _navigate(Set<? extends EPMPathToOccurrence> paths, int level) throws WTException
    {
        StandardCollector out = new StandardCollector();

        // The paths are cast unchecked; they must be PathOccurrence instances or restorePaths
        // fails with a ClassCastException. No seeds are passed, so only these paths are extended.
        ResultGraph result = resume(CollectionsHelper.EMPTY_COLLECTION, restorePaths((Collection<PathOccurrence>) paths), level);
        this.level += level;

        unfinishedPaths.addAll(getUnfinishedPaths(result));
        cache.synchronize(this);

        out.addResult(result);
        return out;
    }

    private ResultGraph trace(WTCollection seed, int level) throws WTException
    {
        boolean createPaths = TraversalMode.TRAVERSE_STRUCTURE_N_PATHS == mode;
        Tracer t = new Tracer(handler);
        t.setESRFiltering(esrFiltering);
        t.setInstrumentedAssemblyFiltering(instrumentedAssemblyFiltering);
        t.excludeAdjoiningMembersOfESR(excludeAdjoiningMembers);
        ResultGraph out = t.trace(seed, createPaths, level);

        filterManager = t.getFilterManager();
        // Ids continue after the highest one the tracer used, e.g. latest 41 gives 42, so a
        // resumed navigation never reuses an id.
        nextAvailableId = t.getLatestIdInUse() + 1L;
        return out;
    }

    private ResultGraph resume(WTCollection seed, Set<UnfinishedPath> paths, int level) throws WTException
    {
        Tracer t = new Tracer(handler, filterManager, nextAvailableId);
        t.setESRFiltering(esrFiltering);
        t.setInstrumentedAssemblyFiltering(instrumentedAssemblyFiltering);
        t.excludeAdjoiningMembersOfESR(excludeAdjoiningMembers);
        ResultGraph out = t.resume(seed, paths, level);

        // Advancing the id here keeps ids unique across successive resumes that share this state.
        nextAvailableId = t.getLatestIdInUse() + 1L;
        return out;
    }

    private Selector constructSelector(CollectItem... collectItems) throws EPMNavigatorException
    {
        Selector out = CollectItem.toSelector(collectItems);
        out.markSize();

        // Always collect the seed or its ID
        if (!out.isSelected(SelectItem.SEED) && !out.isSelected(SelectItem.SEED_ID))
            out.select(SelectItem.SEED_ID);

        // Always collect the otherside
        if (!out.isSelected(SelectItem.OTHERSIDE))
            out.select(SelectItem.OTHERSIDE);

        out.setCache(new Selector.Cache()
        {
            @SuppressWarnings("deprecation")
            public boolean contains(ObjectIdentifier id)
            {
                // An object counts as cached only when it is also inflated, so getObject returns a
                // full object.
                return IncrementalNavigator.this.collectorCache.isCached(id)
                                && IncrementalNavigator.this.collectorCache.isInflated(id);
            }

            @SuppressWarnings("deprecation")
            public Persistable getObject(ObjectIdentifier id)
            {
                Collection elems =
                                IncrementalNavigator.this.collectorCache.getCachedObjects(Collections.singleton(id));
                // Only the first cached object is used, since a single id was requested.
                return elems != null ? (Persistable) elems.iterator().next() : null;
            }
        });
        return out;
    }

    private RelationshipHandler constructHandler(Relationship r, CollectItem... collectItems) throws WTException
    {
        Selector prefetch = constructSelector(collectItems);

        Configuration config = r.getConfiguration();
        if (config != null && !config.getRules().isEmpty())
        {
            // The relationship is duplicated so the prepended cache rule does not change the
            // caller's configuration. Without rules there is nothing to take precedence over, so
            // no rule is added.
            r = r.duplicate();

            // Prefer iterations already held in the collector cache
            r.getConfiguration().prependRules(new UseIterationInCache(new IterationCacheAdapter(collectorCache)));
        }

        return r.constructHandler(prefetch);
    }

    private Set<UnfinishedPath> getPathsToExtend(WTCollection seed) throws WTException
    {
        if (unfinishedPaths.isEmpty())
        {
            // Nothing to extend

            return Collections.emptySet();
        } else
        {
            // Inflating after selection loads only the paths that are about to be extended.
            Set<UnfinishedPath> out = UnfinishedPath.endsAt(unfinishedPaths, seed);

            // Inflate the paths to extend from the collector cache
            UnfinishedPath.inflate(out, collectorCache);

            // These paths are extended now and no longer unfinished
            unfinishedPaths.removeAll(out);

            return out;
        }
    }

    private Set<UnfinishedPath> getUnfinishedPaths(ResultGraph graph)
    {
        Set<Tracer.UnfinishedPath> out = new HashSet<Tracer.UnfinishedPath>();
        Set<ResultGraph.PathSegment> level = graph.getTopLevelPaths();
        // Walks the result graph one depth at a time until a level has no children.
        while (!level.isEmpty())
        {
            for (ResultGraph.PathSegment ps : level)
            {
                // An unexpanded segment becomes an unfinished path only if its child is not a
                // Mastered; a child that is still a master has no iteration to continue from.
                if (!ps.isExpanded() && isExpandable(ps))
                {
                    out.add(new UnfinishedPath(ps));
                }
            }
            level = ResultGraph.PathSegment.getChildren(level);
        }

        return out;
    }

    private boolean isExpandable(ResultGraph.PathSegment ps)
    {
        return !(ps.getChildNode().getUnderlyingObject() instanceof Mastered);
    }

    private Set<UnfinishedPath> restorePaths(Collection<PathOccurrence> paths) throws WTException
    {
        // An empty input returns without touching the collector cache.
        if (paths.isEmpty())
            return Collections.emptySet();

        PathOccurrence.inflate(paths, collectorCache);

        // Role B ids are gathered first so all the cached objects are fetched in a single call.
        Set<ObjectIdentifier> roleB = new HashSet<ObjectIdentifier>(paths.size());
        for (PathOccurrence order : paths)
        {
            EPMMemberLink mll = (EPMMemberLink) order.getMemberLink().getObject();
            roleB.add((ObjectIdentifier) mll.getRoleBObjectRef().getKey());
        }

        Map links = EPMHelper.indexByMaster(collectorCache.getCachedObjects(roleB));
        Set<UnfinishedPath> out = new HashSet<UnfinishedPath>(paths.size());
        for (PathOccurrence order : paths)
        {
            EPMMemberLink mll = (EPMMemberLink) order.getMemberLink().getObject();
            // The lookup uses the role B key; the iteration is null when the map has no entry for
            // it.
            out.add(new UnfinishedPath(order, (Iterated) links.get(mll.getRoleBObjectRef().getKey())));
        }

        return out;
    }

    /**
     * Method returns the list of NavigationFilter2s that apply to a traversal on the supplied relationship.
     */
    private List<NavigationFilter2> getNavigationFilters(Relationship r)
    {
        Configuration config = r.getConfiguration();
        return config != null ? config.getNavigationFilters() : Collections.<NavigationFilter2> emptyList();
    }

    private static class IterationCacheAdapter implements UseIterationInCache.IterationCache
    {
        private NavigationCache collectorCache;

        public IterationCacheAdapter(NavigationCache cache)
        {
            collectorCache = cache;
        }

        public WTSet getIterations(WTCollection elements)
        {
            Set<ObjectIdentifier> local = new HashSet<ObjectIdentifier>(elements.size());
            Iterator<ObjectIdentifier> en = elements.queryKeyIterator();
            while (en.hasNext())
            {
                ObjectIdentifier next = en.next();
                if (collectorCache.isCached(next))
                    local.add(next);
            }

            // Returns the shared empty set without querying when none of the elements is cached.
            if (local.isEmpty())
                return CollectionsHelper.EMPTY_SET;

            WTSet out = new WTHashSet(local.size());
            for (Object obj : collectorCache.getCachedObjects(local))
            {
                // Cached objects that are not Iterated are skipped.
                if (obj instanceof Iterated)
                    out.add((Iterated) obj);
            }
            return out;
        }
    }

    /**
     * Used to make the state of the active navigation persistent
     */
    public static class Cache implements FilterCache
    {
        /**
         * Not serialized; writeExternal stores its filter caches in filterClassToCache instead.
         */
        private transient FilterManager filterManager;
        private Map<String, FilterCache> filterClassToCache;
        private Set<UnfinishedPath> unfinishedPaths;
        private TraversalMode mode;
        private boolean esrFiltering;
        private boolean instrumentedAssemblyFiltering;
        private boolean excludeAdjoiningMembers;
        private long nextAvailableId;
        private int level;

        private UUID identifier;

        /**
         * Used when the state is created empty and then filled by readExternal.
         */
        public Cache()
        {
        }

        protected Cache(IncrementalNavigator source)
        {
            // The identifier is written out and read back, so it names the same navigation state
            // in logs and profiles across serialization.
            identifier = UUID.randomUUID();
            synchronize(source);
        }

        protected void synchronize(IncrementalNavigator source)
        {
            filterManager = source.filterManager;
            unfinishedPaths = source.unfinishedPaths;
            esrFiltering = source.esrFiltering;
            // The same property check as in the navigator, so a saved state never records the flag
            // while support is off.
            instrumentedAssemblyFiltering = source.instrumentedAssemblyFiltering && INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
            excludeAdjoiningMembers = source.excludeAdjoiningMembers;
            mode = source.mode;

            nextAvailableId = source.nextAvailableId;
            level = source.level;
        }

        protected static Cache getCache(Relationship r, NavigationCache nc)
        {
            return (Cache) nc.getFilterCache(r.getClass().getName());
        }

        protected static void saveCache(Cache cache, Relationship r, NavigationCache nc)
        {
            nc.setFilterCache(r.getClass().getName(), cache);
        }

        @SuppressWarnings("deprecation")
        private FilterManager restoreFilterManager(List<NavigationFilter2> filters)
        {
            // Rebuilt only once per Cache instance; after that every navigator shares the same
            // manager.
            if (null == filterManager)
            {
                filterManager = FilterManager.restoreManager(filters, filterClassToCache);
            }
            return filterManager;
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            // Fields must be read in exactly the order writeExternal writes them.
            filterClassToCache = (Map<String, FilterCache>) in.readObject();
            unfinishedPaths = (Set<UnfinishedPath>) in.readObject();
            mode = (TraversalMode) in.readObject();
            esrFiltering = in.readBoolean();
            instrumentedAssemblyFiltering = in.readBoolean();
            excludeAdjoiningMembers = in.readBoolean();

            nextAvailableId = in.readLong();
            level = in.readInt();

            identifier = (UUID) in.readObject();
        }

        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Fresh filter cache state is captured from a live manager. Without one, the map read
            // earlier is written back unchanged.
            if (filterManager != null)
                filterClassToCache = filterManager.serializeFilterCaches();

            out.writeObject(filterClassToCache);
            out.writeObject(unfinishedPaths);
            out.writeObject(mode);
            out.writeBoolean(esrFiltering);
            out.writeBoolean(instrumentedAssemblyFiltering);
            out.writeBoolean(excludeAdjoiningMembers);

            out.writeLong(nextAvailableId);
            out.writeInt(level);

            out.writeObject(identifier);
        }
    }
}
