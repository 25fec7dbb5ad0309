/*
 * Navigates document member links one level at a time along caller-given paths. Each path is a
 * root plus one identifier per level: component ids or unique ND id strings. navigate groups the
 * paths by root and builds a query filter for the current level. It then runs one level through
 * the inner Navigator, marks returned occurrences that match no path as filtered, and turns the
 * link ends that matched into the seeds of the next level, carrying the paths they matched. A
 * single Navigator is reused across levels and keeps the state needed to resume: the level count,
 * a filter manager built on the first call, the next free node id and the paths left unexpanded.
 * Navigation stops when a level returns no links or no path is long enough for the next level.
 */
package wt.epm.navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.navigator.query.FilterManager;
import wt.epm.navigator.query.PathOccurrence;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultGraph;
import wt.epm.navigator.query.Tracer;
import wt.epm.navigator.relationship.MemberLinks;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.filter.FilteredStatus;
import wt.filter.NavigationFilter2;
import wt.navigation.NavigationUnit;
import wt.util.WTException;
import wt.vc.Iterated;

public class PathNavigator {
  private static EPMLogger logger = null;

  static {
    logger = EPMLogger.getLogger("wt.epm.navigator.PathNavigator");
  }

  /**
   * Keeps state between successive navigate calls so that each call can continue the graph built
   * by the earlier ones.
   */
  private static class Navigator {
    /**
     * Passed to Tracer on resume so that new node ids continue after the last id an earlier trace
     * used.
     */
    private long nextAvailableId = 1L;
    /**
     * Sum of maxLevel over all calls so far; zero means the next call traces from scratch.
     */
    private int level = 0;
    private RelationshipHandler handler;
    private FilterManager filterManager;
    /**
     * Paths whose segments were not expanded; getPathsToExtend removes them once they are matched
     * to new seeds.
     */
    private Set<PathOccurrence> unfinishedPaths = new HashSet();
    private CollectItem[] collectItems;

    protected Navigator( CollectItem[] collectItems )
        throws WTException {
      this.collectItems = collectItems;
    }

    /**
     * The handler is rebuilt on every call from the given relationship. The filter manager is
     * built only on the first call, from that call's relationship configuration, and reused
     * afterwards. With maxLevel 1, as the outer navigate passes, level runs 0, 1, 2 and only the
     * first call traces; later calls resume.
     */
    protected StandardCollector navigate( WTCollection nextSeeds, Relationship relationship, int maxLevel )
        throws WTException {
      if (PathNavigator.logger.isDebugEnabled()) {
        PathNavigator.logger.debug("navigate(): level %1$d, %2$s", Integer.valueOf(this.level),
            EPMLogHelper.toString(nextSeeds));
      }

      StandardCollector collector = new StandardCollector();

      ResultGraph traceGraph = null;
      this.handler = constructHandler(relationship, this.collectItems);
      if (this.level == 0) {
        if (this.filterManager == null) {
          this.filterManager = new FilterManager(getNavigationFilters(relationship),
              CollectionsHelper.EMPTY_VALUED_MAP, false);
        }
        traceGraph = trace(nextSeeds, maxLevel);
      } else {
        traceGraph = resume(nextSeeds, getPathsToExtend(nextSeeds), maxLevel);
      }

      this.level += maxLevel;

      // Records the paths left unexpanded so that a following call can extend them from its seeds.
      this.unfinishedPaths.addAll(getUnexpandedPaths(traceGraph));

      collector.addResult(traceGraph);

      return collector;
    }

    private ResultGraph trace( WTCollection seeds, int maxLevel ) throws WTException {
      Tracer simpleTracer = new Tracer(this.handler, this.filterManager);
      ResultGraph resultGraph = simpleTracer.trace(seeds, true, maxLevel);
      // The next id is one past the tracer's latest id; for example, latest id 57 makes the next
      // start at 58.
      this.nextAvailableId = (simpleTracer.getLatestIdInUse() + 1L);
      return resultGraph;
    }

    /**
     * The tracer is seeded with nextAvailableId so that its node ids do not collide with those
     * already returned.
     */
    private ResultGraph resume( WTCollection seeds, Set<Tracer.UnfinishedPath> unfinishedPaths,
        int maxLevel ) throws WTException {
      Tracer simpleTracer = new Tracer(this.handler, this.filterManager, this.nextAvailableId);
      ResultGraph resultGraph = simpleTracer.resume(seeds, unfinishedPaths, maxLevel);
      this.nextAvailableId = (simpleTracer.getLatestIdInUse() + 1L);
      return resultGraph;
    }

    /**
     * On top of the caller's items, adds SEED_ID when neither SEED nor SEED_ID is selected, and
     * adds OTHERSIDE whenever it is missing.
     */
    private Selector constructSelector( CollectItem[] collectItems )
        throws EPMNavigatorException {
      Selector selector = CollectItem.toSelector(collectItems);
      selector.markSize();

      if ((!selector.isSelected(SelectItem.SEED)) && (!selector.isSelected(SelectItem.SEED_ID))) {
        selector.select(SelectItem.SEED_ID);
      }

      if (!selector.isSelected(SelectItem.OTHERSIDE)) {
        selector.select(SelectItem.OTHERSIDE);
      }
      return selector;
    }

    private RelationshipHandler constructHandler( Relationship relationship, CollectItem[] collectItems )
        throws WTException {
      return relationship.constructHandler(constructSelector(collectItems));
    }

    // Matches pending paths to the new seeds by master and removes the matched ones
    private Set<Tracer.UnfinishedPath> getPathsToExtend( WTCollection seeds ) throws WTException {
      // With no pending paths, nothing is extended and resume gets an empty set.
      if (this.unfinishedPaths.isEmpty()) {
        return Collections.emptySet();
      }

      // Seeds are keyed by master reference; if two seeds share a master, the later one wins.
      Map seedPersistables = new HashMap();
      Iterator seedIter = seeds.persistableIterator();
      while (seedIter.hasNext()) {
        Iterated iter = (Iterated) seedIter.next();
        seedPersistables.put(iter.getMasterReference(), iter);
      }

      Set unfinishedPathsToExtend = new HashSet();
      Iterator pathIter = this.unfinishedPaths.iterator();
      while (pathIter.hasNext()) {
        PathOccurrence pathObj = (PathOccurrence) pathIter.next();
        // Only logs; getObject is still called on the member link below.
        if ((PathNavigator.logger.isDebugEnabled()) && (!pathObj.getMemberLink().isObjectInflated())) {
          PathNavigator.logger.debug("getPathsToExtend(): Unable to inflate "
              + EPMLogHelper.toString(pathObj.getMemberLink()));
        }

        EPMMemberLink memberLink = (EPMMemberLink) pathObj.getMemberLink().getObject();
        // Matches the link's role B reference against the seeds' master references.
        if (seedPersistables.containsKey(memberLink.getRoleBObjectRef())) {
          unfinishedPathsToExtend.add(new Tracer.UnfinishedPath(pathObj, (Iterated) seedPersistables
              .get(memberLink.getRoleBObjectRef())));

          // Removed so that each pending path is extended at most once; unmatched paths stay
          // pending for later calls.
          pathIter.remove();
        }
      }
      return unfinishedPathsToExtend;
    }

    /**
     * Walks the graph level by level from its top paths and collects the underlying PathOccurrence
     * of every segment that is not expanded.
     */
    private Set<PathOccurrence> getUnexpandedPaths( ResultGraph graph ) {
      Set finishedPaths = new HashSet();
      Set currentLevelPaths = graph.getTopLevelPaths();
      while (!currentLevelPaths.isEmpty()) {
        for (ResultGraph.PathSegment node : (Set<ResultGraph.PathSegment>) currentLevelPaths) {
          if (!node.isExpanded()) {
            finishedPaths.add((PathOccurrence) node.getUnderlyingObject());
          }
        }
        currentLevelPaths = ResultGraph.PathSegment.getChildren(currentLevelPaths);
      }

      return finishedPaths;
    }

    /**
     * With no configuration, no navigation filters are applied.
     */
    private List<NavigationFilter2> getNavigationFilters( Relationship relationship ) {
      Configuration config = relationship.getConfiguration();
      return config != null ? config.getNavigationFilters() : Collections.emptyList();
    }
  }

  /**
   * A root reference plus per-level identifiers held by the subclass; the static builders turn
   * groups of paths into link query filters.
   */
  public static abstract class Path {
    private WTReference root;

    public static Path newComponentIdPath( WTReference root, long... path ) {
      return new PathNavigator.ComponentIdPath(root, path);
    }

    public static Path newComponentIdPath( EPMDocument root, long... path ) throws WTException {
      return new PathNavigator.ComponentIdPath(root, path);
    }

    public static Path newUniqueNDIdPath( WTReference root, String... path ) {
      return new PathNavigator.UniqueNDIdPath(root, path);
    }

    public static Path newUniqueNDIdPath( EPMDocument root, String... path ) throws WTException {
      return new PathNavigator.UniqueNDIdPath(root, path);
    }

    /**
     * A path is usable at a level only if it has more entries than that level; a path of length 2
     * is valid for levels 0 and 1.
     */
    private static List<Path> getValidPathObjects( Collection<Path> collection, int level ) {
      List validObjects = new ArrayList();
      for (Path pathObj : collection) {
        if (pathObj.isValidPathLevel(level))
          validObjects.add(pathObj);
      }
      return validObjects;
    }

    /**
     * The filter type is chosen from the first path's exact class, so all paths in the collection
     * must be of one subclass. The filter requires the link's role A id to equal the root id AND
     * the identifier to match this level's ids.
     */
    private static Filter build( ObjectIdentifier rootId, Collection<Path> pathObjects, int level ) {
      boolean forGivenId = ComponentIdPath.class
          .equals(((Path) pathObjects.iterator().next()).getClass());

      Filter rootFilter = new Filter(ClassAlias.LINK, "roleAObjectRef.key.id",
          Filter.Comparison.EQUAL, Long.valueOf(rootId.getId()));
      Filter pathIdFilter = forGivenId ? PathNavigator.ComponentIdPath.build(pathObjects, level)
          : PathNavigator.UniqueNDIdPath.build(pathObjects, level);
      return new Filter(rootFilter, Filter.LogicalCondition.AND, pathIdFilter);
    }

    /**
     * Builds one filter per root that has usable paths and joins them with OR. Returns null when
     * no root has a path long enough for this level, which is what ends the outer navigate loop.
     */
    public static Filter build( WTKeyedMap seeds, int level ) {
      Filter filter = null;
      for (WTKeyedMap.WTEntry entry : (Set<WTKeyedMap.WTEntry>) (Set) seeds.entrySet()) {
        List pathsObjectToUse = getValidPathObjects((Collection) entry.getValue(), level);
        if (pathsObjectToUse.size() > 0) {
          Filter newFilter = build((ObjectIdentifier) entry.getKeyAsQueryKey(), pathsObjectToUse, level);
          if (filter == null)
            filter = newFilter;
          else {
            filter = new Filter(filter, Filter.LogicalCondition.OR, newFilter);
          }
        }
      }
      return filter;
    }

    protected abstract int getPathLevels();

    protected abstract boolean equals( EPMPathToOccurrence occurrence ) throws WTException;

    /**
     * The reference is built from the document, so a null root is rejected up front.
     */
    protected Path( EPMDocument root ) throws WTException {
      if (root == null) {
        throw new IllegalArgumentException("Root cannot be null");
      }
      this.root = ObjectReference.newObjectReference(root);
    }

    /**
     * Stores the given reference as is, with no null check.
     */
    protected Path( WTReference root ) {
      this.root = root;
    }

    public WTReference getRoot() {
      return this.root;
    }

    private boolean isValidPathLevel( int checkLevel ) {
      return checkLevel < getPathLevels();
    }
  }

  /**
   * Matches link "identifier" values against long component ids, one per level.
   */
  private static class ComponentIdPath extends PathNavigator.Path {
    private static final String PATH_NAME = "identifier";
    long[] path;

    /**
     * Collects the level-th id of each path, repeats included. No ids gives null, one id gives an
     * EQUAL test, more give IN. For example, [7] gives identifier = 7 and [7, 9] gives identifier
     * IN (7, 9).
     */
    protected static Filter build( Collection<Path> paths, int level ) {
      long[] ids = new long[paths.size()];
      Iterator pathIter = paths.iterator();
      for (int i = 0; i < paths.size(); i++) {
        PathNavigator.ComponentIdPath point = (PathNavigator.ComponentIdPath) pathIter.next();
        ids[i] = point.getPathId(level);
      }

      if (ids.length == 0)
        return null;
      if (ids.length == 1) {
        return new Filter(ClassAlias.LINK, "identifier", Filter.Comparison.EQUAL, Long.valueOf(ids[0]));
      }
      return new Filter(ClassAlias.LINK, "identifier", Filter.Membership.IN, ids);
    }

    protected ComponentIdPath( WTReference root, long[] path ) {
      super(root);
      if (path.length == 0) {
        throw new IllegalArgumentException("Path is not specified");
      }
      this.path = path;
    }

    protected ComponentIdPath( EPMDocument root, long[] path ) throws WTException {
      super(root);
      if (path.length == 0) {
        throw new IllegalArgumentException("Path is not specified");
      }
      this.path = path;
    }

    public int getPathLevels() {
      return this.path.length;
    }

    public long getPathId( int level ) {
      return this.path[level];
    }

    /**
     * True when the roots are equal and the occurrence's component id sequence is a prefix of this
     * path. For example, path [3,5,8] matches [3,5] but not [3,6] or [3,5,8,2]; an empty sequence
     * matches any path with the same root.
     */
    public boolean equals( EPMPathToOccurrence occurrence ) throws WTException {
      if (!getRoot().equals(occurrence.getRoot())) {
        return false;
      }
      long[] checkPath = occurrence.getComponentIdSequence();
      if (checkPath.length > this.path.length) {
        return false;
      }
      for (int i = 0; i < checkPath.length; i++) {
        if (this.path[i] != checkPath[i]) {
          return false;
        }
      }
      return true;
    }

    public String toString() {
      return Arrays.toString(this.path);
    }
  }

  /**
   * Same scheme as ComponentIdPath, but with string uniqueNDId values per level.
   */
  private static class UniqueNDIdPath extends PathNavigator.Path {
    private static final String PATH_NAME = "uniqueNDId";
    String[] path;

    /**
     * One id gives an EQUAL test and otherwise an IN test over every path's level-th id.
     */
    protected static Filter build( Collection<Path> paths, int level ) {
      String[] ids = new String[paths.size()];
      Iterator pathIter = paths.iterator();
      for (int i = 0; i < ids.length; i++) {
        PathNavigator.UniqueNDIdPath point = (PathNavigator.UniqueNDIdPath) pathIter.next();
        ids[i] = point.getPathId(level);
      }

      if (ids.length == 1) {
        return new Filter(ClassAlias.LINK, "uniqueNDId", Filter.Comparison.EQUAL, ids[0]);
      }
      return new Filter(ClassAlias.LINK, "uniqueNDId", Filter.Membership.IN, ids);
    }

    protected UniqueNDIdPath( WTReference root, String[] path ) {
      super(root);
      if (path.length == 0) {
        throw new IllegalArgumentException("Path is not specified");
      }
      this.path = path;
    }

    protected UniqueNDIdPath( EPMDocument root, String[] path ) throws WTException {
      super(root);
      if (path.length == 0) {
        throw new IllegalArgumentException("Path is not specified");
      }
      this.path = path;
    }

    public String getPathId( int level ) {
      return this.path[level];
    }

    /**
     * The same prefix rule as the component id version, comparing entries with String.equals.
     */
    public boolean equals( EPMPathToOccurrence occurrence ) throws WTException {
      if (!getRoot().equals(occurrence.getRoot())) {
        return false;
      }
      String[] checkPath = occurrence.getUniqueNDIdSequence();
      if (checkPath.length > this.path.length) {
        return false;
      }
      for (int i = 0; i < checkPath.length; i++) {
        if (!this.path[i].equals(checkPath[i])) {
          return false;
        }
      }
      return true;
    }

    public int getPathLevels() {
      return this.path.length;
    }

    public String toString() {
      return Arrays.toString(this.path);
    }
  }

  /**
   * Groups the paths by root reference; each root becomes a level-0 seed.
   */
  private static WTKeyedMap getSeedsToNavigate( Collection<Path> paths ) {
    WTKeyedMap seeds = new WTKeyedHashMap(paths.size());
    for (Path point : paths) {
      seeds = addToMap(seeds, point.getRoot(), point);
    }
    return seeds;
  }

  /**
   * Mutates and returns the same map, creating the list for a key on first use.
   */
  private static WTKeyedMap addToMap( WTKeyedMap input, Object key, Path point ) {
    Collection cachedPaths = (Collection) input.get(key);
    if (cachedPaths == null) {
      cachedPaths = new ArrayList();
      input.put(key, cachedPaths);
    }
    cachedPaths.add(point);
    return input;
  }

  /**
   * Flattens the per-seed lists; a path filed under several seeds appears once for each.
   */
  protected static List<Path> collectPaths( Collection<Collection<Path>> paths ) {
    List returnVal = new ArrayList();
    for (Collection<Path> point : paths) {
      returnVal.addAll(point);
    }
    return returnVal;
  }

  /**
   * Every path that matches an occurrence in a unit is filed under that unit's end node, so the
   * end nodes become the next level's seeds, each carrying the paths that reached it.
   */
  private static WTKeyedMap getSeedsToNavigate( List<NavigationUnit> connectionList, Collection<Path> paths )
      throws WTException {
    WTKeyedMap seeds = new WTKeyedHashMap();
    for (NavigationUnit unit : connectionList) {
      for (EPMPathToOccurrence occurrence : (Set<EPMPathToOccurrence>) (Set) unit.getElements(EPMPathToOccurrence.class, true)) {
        for (Iterator pathIter = paths.iterator(); pathIter.hasNext();) {
          Path point = (Path) pathIter.next();
          if (point.equals(occurrence)) {
            seeds = addToMap(seeds, unit.getEndNode(), point);
          }
        }
      }
    }
    return seeds;
  }

  /**
   * Marks, in place, each occurrence that matches no path as FILTERED and returns the same list.
   */
  private static List<NavigationUnit> filter( List<NavigationUnit> connectionList, Collection<Path> paths )
      throws WTException {
    for (NavigationUnit unit : connectionList) {
      for (EPMPathToOccurrence occurrence : (Set<EPMPathToOccurrence>) (Set) unit.getElements(EPMPathToOccurrence.class, true)) {
        boolean isValid = false;
        for (Iterator pathIter = paths.iterator(); pathIter.hasNext();) {
          Path point = (Path) pathIter.next();
          if (point.equals(occurrence)) {
            isValid = true;
            break;
          }

        }

        if (!isValid)
          unit.setFilteredStatus(occurrence, FilteredStatus.FILTERED, null);
      }
    }
    return connectionList;
  }

  /**
   * Requires at least one path, and every path must be of one Path subclass, as checked through
   * EPMHelper.sortByClass.
   */
  public static List<NavigationUnit> navigate( Collection<Path> paths, Configuration configuration )
      throws WTException {
    if (paths.size() == 0) {
      throw new IllegalArgumentException("No path to navigate");
    }
    if (EPMHelper.sortByClass(paths).size() > 1) {
      throw new IllegalArgumentException("Unable to navigate more than one type of Path.");
    }

    List connections = new ArrayList();
    Navigator navigator = new Navigator(new CollectItem[] { CollectItem.LINK, CollectItem.OTHERSIDE });
    WTKeyedMap seeds = getSeedsToNavigate(paths);
    // i is both the loop count and the index into each path. For example, with paths [4,6] and
    // [4,9] on root R, level 0 filters identifier IN (4,4) under R, and both paths reach the
    // matching end node. Level 1 then filters IN (6,9) under that node, and at level 2 no path is
    // long enough, so build returns null.
    for (int i = 0; seeds.size() > 0; i++) {
      Filter pathFilter = PathNavigator.Path.build(seeds, i);
      if (pathFilter == null)
        break;
      // Each level gets a new relationship carrying only that level's path filter.
      MemberLinks relationship = new MemberLinks(configuration, false);
      relationship.filterBy(pathFilter);
      StandardCollector partialResult = navigator.navigate(seeds.wtKeySet(), relationship, 1);
      List nextConnectioList = partialResult.getNavigationUnits();
      // No links at this level empties the seeds and ends the loop.
      if (nextConnectioList.size() == 0)
        seeds = CollectionsHelper.EMPTY_KEYED_MAP;
      else {
        List pathsToUse = collectPaths(seeds.values());
        connections.addAll(filter(nextConnectioList, pathsToUse));
        seeds = getSeedsToNavigate(nextConnectioList, pathsToUse);
      }
    }
    return connections;
  }
}
