/*
 * Builds a ResultGraph of linked documents by expanding seed objects one level at a time through a
 * RelationshipHandler, which turns each expansion into graph edges through an EdgeCollector. The
 * simpler trace only follows edges from node to node. The main trace, and resume, also run a
 * PathTracer beside a NodeTracer: path ends are handed to the node side for expansion, new edges
 * and path segments are filtered by a FilterManager each level, and the survivors seed the next
 * level. ESR handling adds master-assembly path segments and extra filters before tracing starts.
 * A single counter in the Tracer numbers every path occurrence, and a filter manager built by one
 * call is kept for later calls.
 */
package wt.epm.navigator.query;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocSubType;
import wt.epm.EPMDocument;
import wt.epm.filter.InstrumentedAssemblyFilter;
import wt.epm.filter.StopIfSimplifiedFilter;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.CollectionSeedSource;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.Filter;
import wt.epm.navigator.NavigationOption;
import wt.epm.navigator.NavigationResult;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.relationship.LinkRelationship;
import wt.epm.navigator.seedsource.Seeds;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMReferenceType;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMProfiler;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.filter.NavigationFilter2;
import wt.navigation.NavigationCache;
import wt.util.Evolvable;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.vc.Iterated;

public class Tracer {

    /**
     * Read once when the class loads from a local property that defaults to false. Any failure
     * while reading prints the stack trace and leaves the feature off. The value is an upper
     * bound: setInstrumentedAssemblyFiltering cannot turn filtering on while this is false.
     */
    private static boolean INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = false;
    static {
        try {
            INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = WTProperties.getLocalProperties().getProperty("wt.epm.navigator.InstrumentedAssemblySupport", false);
        } catch (Throwable t) {
            t.printStackTrace();
            INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = false;
        }
    }

    /**
     * Supplies the selector for each new graph and produces the edges for every node expansion,
     * apart from the ESR pre-trace, which builds its own handler.
     */
    private RelationshipHandler handler;
    /**
     * Null unless a caller supplied one. The first trace(roots, ...) call then builds it and
     * stores it here, so later calls on the same Tracer reuse those filters and that
     * ESR-to-assembly map.
     */
    private FilterManager filterManager;
    /**
     * Next id to hand to a PathOccurrence; it only ever grows. A Tracer can start from a given
     * value so that ids continue from an earlier trace.
     */
    private long nextAvailableId;
    private boolean esrFiltering;
    private boolean excludeAdjoiningMembers;
    private boolean instrumentedAssemblyFiltering;
    private EPMProfiler profiler;

    /**
     * Reference type of the links that ESRTracer follows from an ESR to its assembly.
     */
    private static final EPMReferenceType MASTER_ASSEMBLY = EPMReferenceType.toEPMReferenceType("SIMP_REP_MASTER");

    public Tracer(RelationshipHandler handler, FilterManager filterManager) throws WTException {
        // Numbering of path occurrences starts at 1 unless a start value is given.
        this(handler, filterManager, 1L);
    }

    public Tracer(RelationshipHandler handler) throws WTException {
        this(handler, null, 1L);
    }

    public Tracer(RelationshipHandler handler, FilterManager filterManager, long nextAvailableId) throws WTException {
        super();
        this.handler = handler;
        this.filterManager = filterManager;
        this.nextAvailableId = nextAvailableId;
        this.esrFiltering = true;
        this.excludeAdjoiningMembers = false;
        this.instrumentedAssemblyFiltering = INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
        this.profiler = EPMProfiler.getProfiler();
    }

    /**
     * Post-increment: the current value is returned and then the counter advances. Starting from
     * 1, the first call returns 1 and leaves 2 as the next id.
     */
    public long getNextAvailableId() {
        return nextAvailableId++;
    }

    /**
     * One less than the next id. After two ids have been handed out from a start of 1 this gives
     * 2; before any id is handed out it gives 0.
     */
    public long getLatestIdInUse() {
        return nextAvailableId - 1;
    }


    public FilterManager getFilterManager() {
        return filterManager;
    }
    
    public boolean isESRFilteringEnabled() {
        return esrFiltering;
    }

    public boolean areAdjoiningMembersOfESRExcluded() {
        return excludeAdjoiningMembers;
    }

    public boolean isInstrumentedAssemblyFilteringEnabled() {
        return instrumentedAssemblyFiltering;
    }

    public void setESRFiltering(boolean esrFiltering) {
        this.esrFiltering = esrFiltering;
    }
    
    public void excludeAdjoiningMembersOfESR(boolean excludeAdjoiningMembers) {
        this.excludeAdjoiningMembers = excludeAdjoiningMembers;
    }

    public void setInstrumentedAssemblyFiltering(boolean instrumentedAssemblyFiltering) {
        // Both the request and the class-wide support flag must be true for filtering to turn on.
        this.instrumentedAssemblyFiltering = instrumentedAssemblyFiltering && INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
    }

    /**
     * Node-only expansion with no paths and no filters. Each pass sends the current seeds to the
     * handler, marks those nodes expanded, and queues the unexpanded children of traversable new
     * edges. The loop stops after the given number of levels or when no nodes are left. A levels
     * value of 0 or less returns a graph holding only the seeds.
     */
    public ResultGraph trace(SeedSource seeds, int levels) throws WTException {
        ResultGraph graph = new ResultGraph(seeds.getSeeds(), handler.getSelector());
        Set<ResultGraph.Node> nodesToExpand = graph.getElements(seeds.getSeeds(), ResultGraph.Node.class);
        
        for (int i=0; !nodesToExpand.isEmpty() && i < levels; i++) {
            EPMProfiler.ProfilerOperation op = profiler != null ? profiler.startOperation(Tracer.class, "trace(): level %1$d", i+1) : null; 

            //  expand next level of nodes
            Set<ResultGraph.Edge> newEdges = new HashSet<ResultGraph.Edge>();
            // The collector creates each returned row as an edge in the graph and also records it
            // in newEdges, so only this level's edges are scanned below.
            handler.process(seeds, new EdgeCollector(newEdges, graph));
            // Nodes are marked expanded before the next level is chosen, so a child that was just
            // expanded (a cycle back to a seed, for example) is not queued again.
            graph.markAsExpanded(nodesToExpand);

            //  determine which nodes to expand in next iteration
            Set<ResultGraph.Node> nodesToTrace = new HashSet<ResultGraph.Node>();
            for (ResultGraph.Edge edge : newEdges) {
                // Edges that are not to be traversed stay in the graph, but their children are not
                // expanded.
                if (edge.traverse()) {
                    ResultGraph.Node node = edge.getChild();
                    if (! node.isExpanded()) {
                        nodesToTrace.add(node);
                    }
                }
            }

            if (op != null)
                op.markAsComplete(
                        "trace() level %1$d: %2$d node(s), %3$d edge(s) returned", 
                        i+1, 
                        nodesToExpand.size(),
                        newEdges.size()
                        );

            nodesToExpand = nodesToTrace;
            // The handler works on objects, not nodes, so the next level's seeds are rebuilt from
            // the nodes' underlying objects.
            seeds = new Seeds(this.extractObjects(nodesToExpand));
        }
        
        return graph;
    }

    private WTSet extractObjects(Set<ResultGraph.Node> nodes) {
        WTSet objects = new WTHashSet();
        for (ResultGraph.Node node : nodes) {
            objects.add(node.getUnderlyingObject());
        }

        return objects;
    }

    /**
     * Main entry point. It decides whether to pre-trace ESR paths, builds the filter manager if
     * none is set, and gives the roots to either the node tracer or the path tracer before running
     * the level loop. Whether paths are traced can end up true even when the caller passed false,
     * if ESR filtering is on and new-format ESRs are present.
     */
    public ResultGraph trace(WTCollection roots, boolean tracePaths, int levels) throws WTException {
        ResultGraph graph = new ResultGraph(roots, handler.getSelector());
        Set<ResultGraph.Node> rootNodes = graph.getElements(roots, ResultGraph.Node.class);

        //  trace ESR paths iff the relationship supports path traversal AND 
        //    either the client instructs it or ESR filtering is enabled
        boolean traceESRPaths = handler.getRelationship().isSupported(NavigationOption.PATHS)
            && (tracePaths  || esrFiltering);

        // The ESRs among the roots, with the new-format subset worked out only when it is first
        // asked for.
        ESRHolder esrHolder = new ESRHolder(roots);
        if (traceESRPaths && ! esrHolder.hasNewFormatESRs()) {
            //  if there are no new-format ESRs, there should never be paths
            //  from which to extract new-format ESRs
            traceESRPaths = false;
        }
        // Parentless segments, one for each master-assembly link found from a new-format ESR. They
        // are traced into this same graph before the main trace starts, and they also key the
        // ESR-to-assembly map given to the filter manager.
        Set<ResultGraph.PathSegment> esrPaths = traceESRPaths
                ? this.traceNewFormatESRs(esrHolder.getNewFormatESRs(), graph)
                : Collections.<ResultGraph.PathSegment>emptySet();
        //  build FilterManager unless client provided one
        if (null == filterManager) {
            List<NavigationFilter2> nf = this.getNavigationFilters();
            boolean nfModifiable = false;
            
            //  optionally, enable filter to handle multi-level ESRs
            if (handler.getRelationship().isSupported(NavigationOption.PARTIAL_ESR_MEMBERS)
                    && esrHolder.hasOldFormatESRs()) {
                // The configured list may be unmodifiable (the empty list, for instance), so it is
                // copied before adding. nfModifiable makes sure the copy is made only once, even
                // when both optional filters are added.
                nf = new ArrayList<NavigationFilter2>(nf);
                nfModifiable = true;

                nf.add(StopIfSimplifiedFilter.newStopIfSimplifiedFilter());
            }

            //  optionally, enable filter to handle Instrumented Assemblies
            if (instrumentedAssemblyFiltering
                    && handler.getRelationship().isSupported(NavigationOption.INSTRUMENTED_ASSEMBLY_DEPENDENTS)
                    && containsInstrumentedAssemblies(roots)) {
                if (! nfModifiable) {
                    nf = new ArrayList<NavigationFilter2>(nf);
                    nfModifiable = true;
                }

                nf.add(InstrumentedAssemblyFilter.newInstrumentedAssemblyFilter());
            }

            this.filterManager = new FilterManager(nf, buildESRToAssemblyMap(esrPaths), esrFiltering);
        }

        // With ESR filtering on, new-format ESRs force path tracing even if the caller asked for
        // nodes only. This comes after the filter manager is built, so it only affects how the
        // roots are split between the tracers.
        if (esrFiltering && esrHolder.hasNewFormatESRs()) {
            tracePaths = true;
        }
        if (excludeAdjoiningMembers && handler.getRelationship().isSupported(NavigationOption.EXCLUDE_ADJOINING_MEMBERS)
                && esrHolder.hasNewFormatESRs()) {
            // Removing the new-format ESR nodes from the roots means they are not expanded as
            // roots. Their master-assembly paths still come from esrPaths.
            rootNodes.removeAll(graph.getElements(esrHolder.getNewFormatESRs(), ResultGraph.Node.class));
        }

        // Exactly one tracer receives the roots. When paths are traced, the PathTracer holds them,
        // hands them to the NodeTracer for expansion in the first level, and then builds segments
        // from their child edges. Otherwise the NodeTracer expands them directly.
        NodeTracer nodeTracer = new NodeTracer(handler, graph, 
                tracePaths 
                    ? Collections.<ResultGraph.Node>emptySet() 
                    : rootNodes   //  don't trace paths - roots will be expanded in first iteration
                );
        PathTracer pathTracer = new PathTracer(graph,
                tracePaths
                    ? rootNodes
                    : Collections.<ResultGraph.Node>emptySet()   //  will be expanded in first iteration
                );
        
        // The first level runs on its own so that the root segments exist before the ESR segments
        // join the paths to extend; the remaining levels - 1 levels follow. On this branch one
        // level is traced even when levels is 0 or less.
        if (traceESRPaths) {
            //  trace 1st level of paths manually...
            trace(nodeTracer, pathTracer, 1);
            
            //  ...now add esr paths to paths set in preparation for further trace 
            pathTracer.addPaths(esrPaths);
            if (levels > 1) {
                trace(nodeTracer, pathTracer, levels - 1);
            }
        } else {
            trace(nodeTracer, pathTracer, levels);
        }

        return graph;
    }

    private Set<ResultGraph.PathSegment> traceNewFormatESRs(WTCollection roots, ResultGraph graph) throws WTException {
        // An empty collection gives an empty set without building the extra handler.
        if (roots.isEmpty()) {
            return Collections.emptySet();
        } else {
            ESRTracer tracer = new ESRTracer(handler.getRelationship().getConfiguration(), graph);
            return tracer.trace(roots);
        }
    }

    /**
     * Maps each ESR (the parent of the segment's edge) to the object at the child end of that
     * segment.
     */
    private WTValuedMap buildESRToAssemblyMap(Set<ResultGraph.PathSegment> esrPaths) {
        WTValuedMap esrToAssemblies = new WTValuedHashMap();
        for (ResultGraph.PathSegment path : esrPaths) {
            // The cast relies on every segment's parent being an EPMDocument, which holds because
            // ESRTracer only follows EPMReferenceLinks between EPMDocuments.
            esrToAssemblies.put((EPMDocument)path.getEdge().getParent().getUnderlyingObject(), path.getChildNode().getUnderlyingObject());
        }
        return esrToAssemblies;
    }

    /**
     * Continues an earlier trace. The seeds are expanded as plain nodes and each unfinished path
     * is extended from its end. The graph is seeded with the path ends as well as the seeds, so
     * that connect can find a node for every end.
     */
    public ResultGraph resume(WTCollection seeds, Set<UnfinishedPath> pathsToTrace, int levels) throws WTException {
        WTSet allSeeds = new WTHashSet(seeds);
        // Reads each end's iteration object, so the paths' ends need to be inflated here. An
        // Iteration read back from a stream holds only its master id until inflate fills it in.
        allSeeds.addAll(UnfinishedPath.getEndOfEachPath(pathsToTrace));

        ResultGraph graph = new ResultGraph(allSeeds, handler.getSelector());
        // Must run after the graph exists and before PathTracer asks any unfinished path for its
        // child node, which is null until it is connected.
        UnfinishedPath.connect(pathsToTrace, graph);
        
        trace(
                new NodeTracer(handler, graph, graph.getElements(seeds, ResultGraph.Node.class)), 
                new PathTracer(graph, Collections.<ResultGraph.Node>emptySet(), pathsToTrace), 
                levels
             );

        return graph;
    }

    /**
     * Shared level loop. Within each level the order matters. The NodeTracer first expands its own
     * nodes plus the path ends, so the child edges exist in the graph. Only then does the
     * PathTracer read those edges to build segments. Filtering happens next, and only after that
     * do both tracers pick their next level. The loop ends after levels passes or when neither
     * tracer has work.
     */
    private void trace(NodeTracer nodeTracer, PathTracer pathTracer, int levels) throws WTException {
        int levelsTraversed = 0;
        
        while ((nodeTracer.hasNodesToTrace() || pathTracer.hasPathsToTrace()) && levelsTraversed < levels) {
            EPMProfiler.ProfilerOperation op = profiler != null ? profiler.startOperation(Tracer.class, "trace(): level %1$d", levelsTraversed+1) : null; 

            //  get more edges and paths
            nodeTracer.expandNextLevel(pathTracer.getNodesToExpand());
            pathTracer.expandNextLevel();

            //  apply filters
            List<EPMNavigationUnit> units = NavigationUnitBuilder.build(NavigationResult.FilterMode.ALL, nodeTracer.getNewEdges(), pathTracer.getNewPaths());
            // Both the new edges and the new segments of this level are wrapped into navigation
            // units and filtered together in one call to the filter manager.
            this.filterManager.filter(units);
            
            // collect substitute path segments
            List<ResultGraph.PathSegment> substitutePaths = new ArrayList<ResultGraph.PathSegment>();
            for (EPMNavigationUnit unit : units) {
                for (ResultGraph.PathSegment ps : unit.getElements(ResultGraph.PathSegment.class)) {
                    PathOccurrence po = (PathOccurrence)ps.getUnderlyingObject();
                    // Segments whose occurrence is a substitute are gathered from the filtered
                    // units and added to the path tracer's new paths. The path tracer keeps them
                    // in a set, so a segment already present is not duplicated.
                    if (po.isSubstitute()) {
                        substitutePaths.add(ps);
                    }
                }
            }
            pathTracer.addNewPaths(substitutePaths);

            // Advancing comes after the substitutes are added, so they too are candidates for the
            // next level of paths.
            nodeTracer.moveToNextLevel();
            pathTracer.moveToNextLevel();

            if (op != null)
                op.markAsComplete();

            levelsTraversed += 1;
        }
    }

    private List<NavigationFilter2> getNavigationFilters() {
        Configuration cfg = handler.getRelationship().getConfiguration();
        // With no configuration there are no navigation filters, just the empty list.
        return cfg != null ? cfg.getNavigationFilters() : Collections.<NavigationFilter2>emptyList();
    }

    /**
     * True as soon as any EPMDocument among the roots has the instrumented-assembly subtype; the
     * scan stops at the first match. Roots that are not EPMDocuments are never looked at.
     */
    private boolean containsInstrumentedAssemblies(WTCollection roots) throws WTException {
        boolean hasIA = false;
        
        for (Iterator iterator = roots.persistableIterator(EPMDocument.class, true); iterator.hasNext(); ) {
            EPMDocument epmdoc = (EPMDocument)iterator.next();
            if (EPMDocSubType.toEPMDocSubType("INSTRUMENTED_ASSEMBLY").equals(epmdoc.getDocSubType())) {
                hasIA = true;
                break;
            }
        }

        return hasIA;
    }

    /**
     * Holds the ESRs found among the EPMDocument roots. The new-format subset is computed on first
     * use and cached, so the lookup runs at most once per holder.
     */
    private static class ESRHolder {
        private WTSet esrs;
        private WTSet newFormatESRs;

        public ESRHolder(WTCollection roots) throws WTException {
            this.esrs = NavigatorUtils.extractESRs(roots.subCollection(EPMDocument.class));
            this.newFormatESRs = null;    //  computed on demand
        }

        public WTSet getNewFormatESRs() throws WTException {
            if (null == newFormatESRs) {
                newFormatESRs = NavigatorUtils.extractNewFormatESRs(esrs);
            }
            
            // Returned as an unmodifiable view so callers cannot change the cached set.
            return CollectionsHelper.unmodifiableWTSet(newFormatESRs);
        }
        
        public boolean hasNewFormatESRs() throws WTException {
            return ! getNewFormatESRs().isEmpty();
        }

        public boolean hasOldFormatESRs() throws WTException {
            // True when there are more ESRs than new-format ones. For example, 3 ESRs of which 1
            // is new-format gives 3 > 1, so old-format ESRs are present.
            return (esrs.size() > getNewFormatESRs().size());
        }
    }

    /**
     * Pre-traces ESRs over reference links restricted to the master-assembly type. It uses the
     * main relationship's configuration and the graph's selector, and writes straight into the
     * shared graph.
     */
    private class ESRTracer {
        private RelationshipHandler handler;
        private ResultGraph graph;

        public ESRTracer(Configuration config, ResultGraph graph) throws WTException {
            super();
            this.graph = graph;
            this.handler = constructHandler(config, graph.getSelector());
        }

        private RelationshipHandler constructHandler(Configuration config, Selector selector) throws WTException {
            LinkRelationship relationship = new LinkRelationship(EPMDocument.class, EPMDocument.class, EPMReferenceLink.class);
            relationship.setConfiguration(config);
            Filter filter = new Filter(ClassAlias.LINK, "referenceType", Filter.Condition.EQUAL, MASTER_ASSEMBLY);
            relationship.filterBy(filter);

            return relationship.constructHandler(selector);
        }

        public Set<ResultGraph.PathSegment> trace(WTCollection esrs) throws WTException {
            EPMProfiler.ProfilerOperation op = profiler != null ? profiler.startOperation(ESRTracer.class) : null; 

            // The graph itself is the result collector here, so the reference edges are added to
            // it directly and not gathered into a separate set.
            this.handler.process(new CollectionSeedSource(esrs), graph);

            //  extract paths
            Set<ResultGraph.PathSegment> esrPaths = new HashSet<ResultGraph.PathSegment>();
            for (Iterator iterator = esrs.persistableIterator(); iterator.hasNext();) {
                EPMDocument esr = (EPMDocument)iterator.next();

                // Every ESR passed in comes from the roots the graph was built with, so each one
                // already has a node.
                ResultGraph.Node node = (ResultGraph.Node)graph.getElement(esr);
                for (ResultGraph.Edge edge : node.getChildEdges()) {
                    // The link type is checked again on each child edge, so only master-assembly
                    // references become segments.
                    if (isOfType(edge, MASTER_ASSEMBLY)) {
                        // With a null parent the segment starts a new path at the ESR.
                        esrPaths.add(graph.createPathSegment(null, edge));
                    }
                }
            }

            if (op != null)
                op.markAsComplete("trace(): %1$d ESR(s)", esrs.size());

            return esrPaths;
        }

        private boolean isOfType(ResultGraph.Edge edge, EPMReferenceType type) {
            BinaryLink link = (BinaryLink)edge.getUnderlyingObject();
            return (link instanceof EPMReferenceLink) && type.equals(((EPMReferenceLink)link).getReferenceType());
        }
    }

    /**
     * Tracks the nodes of the current level and the edges produced by the latest expansion. Each
     * level calls expandNextLevel, then getNewEdges, then moveToNextLevel, which clears newEdges.
     */
    private class NodeTracer {
        private RelationshipHandler handler;
        private ResultGraph graph;
        private Set<ResultGraph.Node> nodesToTrace;
        private Set<ResultGraph.Edge> newEdges;
        
        public NodeTracer(RelationshipHandler handler, ResultGraph graph, Set<ResultGraph.Node> rootNodes) throws WTException {
            super();
            this.handler = handler;
            this.graph = graph;
            // Copied so that later changes to the caller's root set cannot affect this tracer.
            this.nodesToTrace = new HashSet<ResultGraph.Node>(rootNodes);
            this.newEdges = Collections.emptySet();
        }

        protected Set<ResultGraph.Edge> getNewEdges() {
            return Collections.unmodifiableSet(newEdges);
        }

        public boolean hasNodesToTrace() {
            return ! nodesToTrace.isEmpty(); 
        }

        protected void moveToNextLevel() {
            nodesToTrace = getNodesToTraceNext();
            newEdges = Collections.emptySet();
        }

        /**
         * Picks the unexpanded children of traversable new edges. An edge that supports paths is
         * followed here only when its parent was one of this tracer's own nodes. Children of
         * path-supporting edges reached from path ends are left to the PathTracer, which returns
         * them through getNodesToExpand as the ends of extended paths.
         */
        protected Set<ResultGraph.Node> getNodesToTraceNext() {
            Set<ResultGraph.Node> nodesToTraceNext = new HashSet<ResultGraph.Node>();
            
            for (ResultGraph.Edge edge : newEdges) {
                if (edge.traverse()) {
                    ResultGraph.Node parent = edge.getParent();
                    // Example: if node A was expanded only because it ends a path, a
                    // path-supporting edge A to B is skipped here. B is reached later as the end
                    // of the extended path.
                    if (edge.supportsPaths() && ! nodesToTrace.contains(parent)) {
                        continue;
                    }

                    ResultGraph.Node child = edge.getChild();
                    if (! child.isExpanded()) {
                        nodesToTraceNext.add(child);
                    } else if (! child.hasChildren()) {
                    }
                }
            }

            return nodesToTraceNext;
        }

        protected void expandNextLevel(Set<ResultGraph.Node> currentPathNodes) throws WTException {
            //  get more edges from nodes to trace AND leaves of paths
            Set<ResultGraph.Node> nodesToExpand = new HashSet<ResultGraph.Node>(this.nodesToTrace);
            nodesToExpand.addAll(currentPathNodes);

            newEdges = expand(nodesToExpand);
        }

        private Set<ResultGraph.Edge> expand(Set<ResultGraph.Node> nodesToExpand) throws WTException {
            // An empty set returns straight away without calling the handler.
            if (nodesToExpand.isEmpty()) {
                return Collections.emptySet();
            } else {
                EPMProfiler.ProfilerOperation op = profiler != null ? profiler.startOperation(NodeTracer.class) : null; 

                Set<ResultGraph.Edge> newEdges = new HashSet<ResultGraph.Edge>();
                handler.process(new CollectionSeedSource(this.extractObjects(nodesToExpand)), new EdgeCollector(newEdges, this.graph));
                // Marked after processing, so the whole batch is treated as expanded whatever
                // edges came back.
                graph.markAsExpanded(nodesToExpand);

                if (op != null)
                    op.markAsComplete("expand(): %1$d node(s), %2$d edge(s) returned", nodesToExpand.size(), newEdges.size());

                return newEdges;
            }
        }

        private WTSet extractObjects(Set<ResultGraph.Node> nodes) {
            WTSet objects = new WTHashSet();
            for (ResultGraph.Node node : nodes) {
                objects.add(node.getUnderlyingObject());
            }

            return objects;
        }
    }

    /**
     * Builds path segments level by level. Root nodes produce parentless segments from their child
     * edges during the first level only. The path members (segments or unfinished paths) are then
     * extended by each traversable, path-supporting child edge of their end node.
     */
    private class PathTracer {
        private ResultGraph graph;
        /**
         * Current path ends: segments produced during tracing, or unfinished paths passed to
         * resume.
         */
        private Set<? extends PathMember> pathsToTrace;
        private Set<ResultGraph.PathSegment> newPaths;
        private Set<ResultGraph.Node> rootNodes;

        public PathTracer(ResultGraph graph, Set<ResultGraph.Node> rootNodes) throws WTException {
            this(graph, rootNodes, Collections.<PathMember>emptySet());
        }

        public PathTracer(ResultGraph graph, Set<ResultGraph.Node> rootNodes, Set<? extends PathMember> pathsToTrace) throws WTException {
            super();
            this.graph = graph;
            this.pathsToTrace = pathsToTrace;
            this.newPaths = Collections.emptySet();
            this.rootNodes = rootNodes;
        }

        protected Set<ResultGraph.PathSegment> getNewPaths() {
            return Collections.unmodifiableSet(newPaths);
        }

        public boolean hasPathsToTrace() {
            // The root nodes count as pending work until the first level clears them.
            return ! pathsToTrace.isEmpty() || ! rootNodes.isEmpty(); 
        }

        /**
         * Only valid between expandNextLevel and moveToNextLevel. Outside that window newPaths is
         * the immutable empty set, which rejects additions.
         */
        protected void addNewPaths(Collection<ResultGraph.PathSegment> newPaths) {
            this.newPaths.addAll(newPaths);
        }

        protected void addPaths(Collection<ResultGraph.PathSegment> paths) {
            // Copied because pathsToTrace may be an immutable set or one owned by the caller.
            Set<PathMember> newPathsToTrace = new HashSet<PathMember>(pathsToTrace);
            newPathsToTrace.addAll(paths);
            pathsToTrace = newPathsToTrace;
        }

        /**
         * Roots plus any unexpanded end node of a current path. The NodeTracer expands these
         * first, so their child edges exist before segments are built from them.
         */
        protected Set<ResultGraph.Node> getNodesToExpand() {
            Set<ResultGraph.Node> nodesToExpand = new HashSet<ResultGraph.Node>(rootNodes);

            for (PathMember path : pathsToTrace) {
                ResultGraph.Node node = path.getChildNode();
                if (! node.isExpanded()) {
                    nodesToExpand.add(node);
                }
            }

            return nodesToExpand;
        }

        /**
         * Must run after the node tracer's expansion of this level, because both helpers read
         * child edges already in the graph.
         */
        protected void expandNextLevel() throws WTException {
            newPaths = new HashSet<ResultGraph.PathSegment>();
            if (! rootNodes.isEmpty()) {
                newPaths.addAll(createPaths(rootNodes));
            }
            if (! pathsToTrace.isEmpty()) {
                newPaths.addAll(expandPaths(pathsToTrace));
            }
        }

        protected void moveToNextLevel() {
            pathsToTrace = getPathsToTraceNext();
            newPaths = Collections.emptySet();
            // Roots only seed the first level, so they are dropped here.
            rootNodes = Collections.emptySet();
        }

        protected Set<ResultGraph.PathSegment> getPathsToTraceNext() {
            Set<ResultGraph.PathSegment> nextSetOfPaths = new HashSet<ResultGraph.PathSegment>();
            
            for (ResultGraph.PathSegment segment : newPaths) {
                // Segments that are not to be traversed stay in the graph but are not extended.
                if (segment.traverse()) {
                    nextSetOfPaths.add(segment);
                }
            }

            return nextSetOfPaths;
        }

        /**
         * Starts one parentless segment for each path-supporting, traversable child edge of each
         * root.
         */
        private Set<ResultGraph.PathSegment> createPaths(Set<ResultGraph.Node> rootNodes) throws WTException {
            Set<ResultGraph.PathSegment> newPaths = new HashSet<ResultGraph.PathSegment>();
            for (ResultGraph.Node node : rootNodes) {
                Set<ResultGraph.Edge> childEdges = node.getChildEdges();
                for (ResultGraph.Edge edge : childEdges) {
                    if (edge.supportsPaths() && edge.traverse()) {
                        newPaths.add(createPathSegment(null, edge));
                    }
                }
            }

            return newPaths;
        }

        private Set<ResultGraph.PathSegment> expandPaths(Set<? extends PathMember> pathsToTrace) throws WTException {
            // extend paths
            Set<ResultGraph.PathSegment> newPaths = new HashSet<ResultGraph.PathSegment>();
            for (PathMember path : pathsToTrace) {
                Set<ResultGraph.Edge> edges = path.getChildNode().getChildEdges();
                for (ResultGraph.Edge edge : edges) {
                    if (edge.supportsPaths() && edge.traverse()) {
                        newPaths.add(createPathSegment(path, edge));
                    }
                }

                // Only segments can be marked expanded; unfinished paths have no such state.
                if (path instanceof ResultGraph.PathSegment) {
                    ((ResultGraph.PathSegment)path).markAsExpanded();
                }
            }

            return newPaths;
        }

        /**
         * Chains a new occurrence to the parent's occurrence (none for a root) with the edge's
         * member link, and numbers it from the Tracer's shared counter. The cast relies on
         * path-supporting edges wrapping EPMMemberLinks. A hidden parent segment is attached to
         * the new segment explicitly; any other parent is linked only through the occurrence
         * chain.
         */
        private ResultGraph.PathSegment createPathSegment(PathMember parent, ResultGraph.Edge edge) throws WTException {
            PathOccurrence child = PathOccurrence.newPathOccurrence(
                    (PathOccurrence)(parent != null ? parent.getUnderlyingObject() : null), 
                    (EPMMemberLink)edge.getUnderlyingObject(), 
                    Tracer.this.getNextAvailableId()
                );

            ResultGraph.PathSegment seg = graph.createPathSegment(child);
            if ((parent instanceof ResultGraph.PathSegment) && ((ResultGraph.PathSegment)parent).isHidden()) {
                seg.setParent((ResultGraph.PathSegment)parent);
            }

            return seg;
        }
    }

    /**
     * A path end saved for a later resume. Only the occurrence and the end iteration are written
     * out. The end node is never stored, so a path must be connected to a graph before its child
     * node is read.
     */
    public static class UnfinishedPath implements PathMember, Evolvable {
        private EPMPathToOccurrence pathToOccurrence;
        private Iteration endOfPath;
        private ResultGraph.Node endNode;

        public UnfinishedPath() {
            // default ctor required by Externalizable
        }

        public UnfinishedPath(ResultGraph.PathSegment segment) {
            // The end iteration is the underlying object of the segment's child node, which this
            // cast expects to be Iterated.
            this(segment.getUnderlyingObject(), (Iterated)segment.getChildNode().getUnderlyingObject());
        }

        public UnfinishedPath(EPMPathToOccurrence pathToOccurrence, Iterated endOfPath) {
            super();
            this.pathToOccurrence = pathToOccurrence;
            this.endOfPath = new Iteration(endOfPath);
        }

        public ResultGraph.Node getChildNode() {
            return this.endNode;
        }

        /**
         * @return the endOfPath
         */
        public Iteration getEndOfPath() {
            return endOfPath;
        }

        public boolean isHidden() {
            // A path with no occurrence is hidden, and toString and inflate treat it that way.
            return null == pathToOccurrence;
        }

        public EPMPathToOccurrence getUnderlyingObject() {
            return pathToOccurrence;
        }

        protected void connect(ResultGraph graph) {
            // Looks up the node for the end iteration in the given graph. If the graph has no such
            // element, the end node stays null.
            this.endNode = (ResultGraph.Node)graph.getElement(this.endOfPath.getObject());
        }

        public String toString() {
            StringBuilder out = new StringBuilder();
            out.append("Unfinished Path: ").append(endOfPath.toString());
            out.append(" (").append(this.isHidden() ? "hidden" : pathToOccurrence.toString()).append(')');

            return out.toString();
        }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            // Reads the fields in the same order writeExternal writes them. After reading, the end
            // iteration holds only its master id.
            this.pathToOccurrence = (EPMPathToOccurrence)input.readObject();
            this.endOfPath = (Iteration)input.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            output.writeObject(this.pathToOccurrence);
            output.writeObject(this.endOfPath);
        }

        public static WTSet getEndOfEachPath(Set<UnfinishedPath> paths) {
            WTSet ends = new WTHashSet(paths.size());
            for (UnfinishedPath up : paths) {
                ends.add(up.endOfPath.getObject());
            }

            return ends;
        }

        public static void connect(Set<UnfinishedPath> paths, ResultGraph graph) {
            for (UnfinishedPath up : paths) {
                up.connect(graph);
            }
        }

        /**
         * Matches by master id, so a path counts as ending in the given collection if that
         * collection holds any iteration of the same master. For example, a path saved at
         * iteration 2 of a master still matches when iteration 3 of that master is passed.
         */
        public static Set<UnfinishedPath> endsAt(Set<UnfinishedPath> paths, WTCollection iterations) {
            Map<?, ?> valuedIters = EPMHelper.indexByMaster(iterations);
            Set<UnfinishedPath> paralleledPaths = new HashSet<UnfinishedPath>();
            for (UnfinishedPath p : paths) {
                if (valuedIters.containsKey(p.getEndOfPath().getMasterId())) {
                    paralleledPaths.add(p);
                }
            }

            return paralleledPaths;
        }

        /**
         * Fills in the end iterations first, then the occurrences of the paths that are not
         * hidden, using the same navigation cache for both. Hidden paths have no occurrence to
         * fill in.
         */
        public static void inflate(Collection<UnfinishedPath> paths, NavigationCache cache) throws WTException {
            //  inflate path ends
            Set<Iteration> ends = new HashSet<Iteration>(paths.size());
            for (UnfinishedPath path : paths) {
                ends.add(path.getEndOfPath());
            }

            Iteration.inflate(ends, cache);

            //  inflate path occurrences
            Set<PathOccurrence> occurrences = new HashSet<PathOccurrence>(paths.size());
            for (UnfinishedPath path : paths) {
                if (! path.isHidden()) {
                    occurrences.add((PathOccurrence)path.getUnderlyingObject());
                }
            }

            PathOccurrence.inflate(occurrences, cache);
        }
    }

    /**
     * The common view of path segments and unfinished paths that PathTracer uses to extend paths:
     * the end node and the occurrence so far.
     */
    public interface PathMember {
        ResultGraph.Node getChildNode();
        EPMPathToOccurrence getUnderlyingObject();
    }

    /**
     * A master id plus an optional concrete iteration. Only the master id is written out, so after
     * reading, getObject returns null until one of the inflate methods supplies the object.
     */
    public static class Iteration implements Evolvable {
        private ObjectIdentifier masterId;
        private Iterated iteration;

        public Iteration() {
            // default ctor required by Externalizable
        }

        public Iteration(Iterated iteration) {
            super();
            this.masterId = (ObjectIdentifier)iteration.getMasterReference().getKey();
            this.iteration = iteration;
        }

        /**
         * Takes the given object only if it belongs to the same master, and returns whether it was
         * taken. A mismatch leaves the current object as it was.
         */
        public boolean inflate(Iterated obj) {
            if (masterId.equals(obj.getMasterReference().getKey())) {
                iteration = obj;
                return true;
            } else {
                return false;
            }
        }

        public ObjectIdentifier getMasterId() {
            return masterId;
        }

        public Iterated getObject() {
            return iteration;
        }

        public boolean isInflated() {
            return iteration != null;
        }

        /**
         * Collects the master ids of the entries still missing their object, fetches those masters
         * from the cache in one call, and indexes the results by master. Entries whose master is
         * not in the cache stay uninflated. Nothing is fetched when every entry is already
         * inflated.
         */
        public static void inflate(Set<Iteration> iterations, NavigationCache cache) {
            Set<ObjectIdentifier> ids = new HashSet<ObjectIdentifier>(iterations.size());
            for (Iteration iteration : iterations) {
                if (! iteration.isInflated()) {
                    ids.add(iteration.getMasterId());
                }
            }

            if (! ids.isEmpty()) {
                Map<?, ?> objs = EPMHelper.indexByMaster(cache.getCachedObjects(ids));
                for (Iteration iteration : iterations) {
                    Iterated obj = (Iterated)objs.get(iteration.getMasterId());
                    if (obj != null) {
                        iteration.inflate(obj);
                    }
                }
            }
        }

        public String toString() {
            StringBuilder out = new StringBuilder();
            
            if (this.iteration != null) {
                // Shows the iteration together with its master when inflated, and only the master
                // otherwise.
                out.append(EPMLogHelper.toString(this.iteration)).append(" (").append(EPMLogHelper.toString(this.masterId)).append(')');
            } else {
                out.append(EPMLogHelper.toString(this.masterId));
            }

            return out.toString();
        }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            // Reads only the master id, matching writeExternal; the iteration is left null.
            this.masterId = (ObjectIdentifier)input.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            output.writeObject(this.masterId);
        }
    }

    /**
     * Turns each row from the handler into an edge in the graph and also records it in a set the
     * caller supplies. The caller reads that set once process returns.
     */
    private static class EdgeCollector implements ResultCollector {
        private Set<ResultGraph.Edge> edges;
        private ResultGraph graph;
        
        public EdgeCollector(Set<ResultGraph.Edge> edges, ResultGraph graph) {
            super();
            this.graph = graph;
            this.edges = edges;
        }

        public void addRow(Object[] tuple) throws WTException {
            ResultGraph.Edge edge = graph.createEdge(tuple);
            edges.add(edge);
        }
    }
}
