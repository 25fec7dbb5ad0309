/*
 * Static helpers for navigation code, in three groups. Introspection lookups map between iteration
 * classes and master classes and list concrete subclasses. Filters pick out documents whose
 * subtype is EXTERNALSIMPREP. Row operations work on navigation results held as Object[] rows,
 * where the caller passes the column index to act on. removeSharedObjects uses extractObjects and
 * filterObjects to pull out the Iterated values of one column, then groups them by master
 * reference. extractNewFormatESRs narrows the result of extractESRs with a single link query. No
 * state is shared between calls.
 */
package wt.epm.navigator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocSubType;
import wt.epm.EPMDocument;
import wt.epm.facade.EPMCommonFacade;
import wt.epm.modelitems.ModelItem;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.query.Query;
import wt.epm.util.EPMHelper;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContained;
import wt.introspection.ClassInfo;
import wt.introspection.LinkInfo;
import wt.introspection.WTIntrospector;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;

public class NavigatorUtils {

  /**
   * Delegates on the runtime class of the iteration; the cast to a Mastered subtype is unchecked.
   */
  public static Class<? extends Mastered> getMasterClass( Iterated iterated ) throws WTException {
    return (Class<? extends Mastered>) getMasterClass(iterated.getClass());
  }

  /**
   * Only classes assignable to Iterated or ModelItem are looked up, through the class on the other
   * side of the introspected "master" role; any other class yields null rather than an exception.
   */
  public static Class<? extends Persistable> getMasterClass( Class<?> interfaceClass ) throws WTException {
    if ((Iterated.class.isAssignableFrom(interfaceClass)) || (ModelItem.class.isAssignableFrom(interfaceClass))) {
      ClassInfo classInfo = WTIntrospector.getClassInfo(interfaceClass);
      return classInfo.getOtherSideRole("master").getValidClass();
    } else
      return null;
  }

  /**
   * True when interfaceClass is the master class of childClass or a supertype of it. A childClass
   * with no master lookup (neither Iterated nor ModelItem) gives null from getMasterClass and so
   * false here.
   */
  public static boolean isMasterOf( Class<?> interfaceClass, Class<?> childClass ) throws WTException {
    Class masterClass = getMasterClass(childClass);
    return masterClass != null ? interfaceClass.isAssignableFrom(masterClass) : false;
  }

  public static Class<? extends Persistable> getRoleClass( Class<? extends BinaryLink> binaryLinkClass, boolean isRoleA )
      throws WTException {
    LinkInfo linkInfo = WTIntrospector.getLinkInfo(binaryLinkClass);
    return isRoleA ? linkInfo.getRoleA().getValidClass() : linkInfo.getRoleB().getValidClass();
  }

  /**
   * Starts from the class on the other side of the master's "iteration" role and adds it only if
   * it is persistable and concrete. A descendant is added only when its own master role resolves
   * to exactly masterClass, by equals rather than assignability, so a descendant bound to a master
   * subclass is left out. The result may be empty.
   */
  public static Set<Class<? extends Persistable>> getIterationClasses( Class<?> masterClass ) throws WTException {
    Set subClasses = new HashSet();
    ClassInfo classInfo = WTIntrospector.getClassInfo(masterClass);
    Class roleClass = classInfo.getOtherSideRole("iteration").getValidClass();

    ClassInfo roleInfo = WTIntrospector.getClassInfo(roleClass);
    if ((roleInfo.isPersistable()) && (roleInfo.isConcrete())) {
      subClasses.add(roleClass);
    }
    for (ClassInfo ci : roleInfo.getDescendentInfos()) {
      if ((!masterClass.equals(ci.getOtherSideRole("master").getValidClass()))
          || (!ci.isPersistable()) || (!ci.isConcrete()))
        continue;
      subClasses.add(ci.getBusinessClass());
    }

    return subClasses;
  }

  /**
   * The class itself is not examined. The loop overwrites result on each pass but stops at the
   * first concrete descendant, so the final value is true exactly when some descendant is
   * concrete; an empty descendant array gives false.
   */
  public static boolean hasSubClasses( Class<? extends Persistable> interfaceClass ) throws WTException {
    ClassInfo[] infos = WTIntrospector.getClassInfo(interfaceClass).getDescendentInfos();
    boolean result = false;
    for (ClassInfo info : infos) {
      result = info.isConcrete();
      if (result)
        break;
    }
    return result;
  }

  /**
   * Includes interfaceClass itself when it is concrete, plus every concrete descendant; the
   * HashSet absorbs any repeats.
   */
  public static Set<Class<? extends Persistable>> getSubClasses( Class<? extends Persistable> interfaceClass )
      throws WTException {
    Set classes = new HashSet();
    if (WTIntrospector.getClassInfo(interfaceClass).isConcrete()) {
      classes.add(interfaceClass);
    }
    ClassInfo[] infos = WTIntrospector.getClassInfo(interfaceClass).getDescendentInfos();
    for (ClassInfo info : infos) {
      if (!info.isConcrete())
        continue;
      classes.add(info.getBusinessClass());
    }

    return classes;
  }

  /**
   * Walks the EPMDocument members yielded by the collection's persistableIterator and stops at the
   * first one with the ESR subtype, so a match early in the collection ends the scan.
   */
  public static boolean containsESRs( WTCollection contents ) throws WTException {
    EPMDocSubType esrType = EPMDocSubType.toEPMDocSubType("EXTERNALSIMPREP");

    Iterator documentIter = contents.persistableIterator(EPMDocument.class, true);
    while (documentIter.hasNext()) {
      EPMDocument document = (EPMDocument) documentIter.next();
      if (esrType.equals(document.getDocSubType())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same subtype test as containsESRs, but collects every match; the set is empty when none match.
   */
  public static WTSet extractESRs( WTCollection contents ) throws WTException {
    EPMDocSubType esrType = EPMDocSubType.toEPMDocSubType("EXTERNALSIMPREP");
    WTSet esrs = new WTHashSet();

    Iterator documentIter = contents.persistableIterator(EPMDocument.class, true);
    while (documentIter.hasNext()) {
      EPMDocument document = (EPMDocument) documentIter.next();
      if (esrType.equals(document.getDocSubType())) {
        esrs.add(document);
      }
    }
    return esrs;
  }

  public static WTSet extractNewFormatESRs( WTCollection contents ) throws WTException {
    WTSet allESRs = extractESRs(contents);
    // Returning early avoids running the query with an empty IN parameter.
    if (allESRs.isEmpty()) {
      return new WTHashSet();
    }

    // Only ESRs referenced by an AlternateRepContainerLink are in the new format
    Query linkQuery = new Query("SELECT link.aid FROM wt.epm.alternaterep.AlternateRepContainerLink link WHERE link.aid IN (:esrs)");
    linkQuery.setParam("esrs", allESRs);
    Set linkedESRs = new HashSet();
    Iterator ids = linkQuery.executeList("link.aid").iterator();
    while (ids.hasNext()) {
      // The aid column comes back as some Number type, and longValue normalizes it. For example, a
      // BigDecimal 42 and a Long 42 are not equal in a HashSet, but both become 42L here and so
      // match the Long from getDatabaseId.
      Number value = (Number) ids.next();
      linkedESRs.add(value.longValue());
    }

    WTSet result = new WTHashSet();
    Iterator allESRIter = allESRs.persistableIterator();
    while (allESRIter.hasNext()) {
      EPMDocument document = (EPMDocument) allESRIter.next();
      // Matching is by database id, so the returned set keeps the ESR objects themselves rather
      // than the query rows.
      if (linkedESRs.contains(getDatabaseId(document))) {
        result.add(document);
      }
    }
    return result;
  }

  /**
   * Boxed as Long so it can be looked up in the set of ids built from the query.
   */
  private static Long getDatabaseId( Persistable persistable ) {
    return PersistenceHelper.getObjectIdentifier(persistable).getId();
  }

  /**
   * Keeps an iteration only if the facade reports it as in a project and SandboxHelper finds it
   * neither terminal nor abandoned. Every element must implement WTContained, or the cast throws
   * ClassCastException.
   */
  private static List<Iterated> getProjectIterations( Collection<Iterated> iterations )
      throws WTException {
    List result = new ArrayList(iterations.size());
    Iterator iter = iterations.iterator();
    while (iter.hasNext()) {
      Iterated iteration = (Iterated) iter.next();
      if (!EPMCommonFacade.getFacade().inProject((WTContained) iteration)) {
        continue;
      }
      if ((SandboxHelper.isObjectTerminal(iteration)) || (SandboxHelper.isObjectAbandoned(iteration))) {
        continue;
      }
      result.add(iteration);

    }

    return result;
  }

  /**
   * Empty input returns a new empty list. Otherwise only Iterated values in the chosen column take
   * part, so rows holding anything else in that column are dropped.
   */
  public static List<Object[]> removeSharedObjects( List<Object[]> navUnits, int objectToEliminateDups )
      throws WTException {
    if (navUnits.isEmpty()) {
      return new ArrayList();
    }

    @SuppressWarnings("unchecked")
    List<Iterated> iterationObjects =
        filterObjects(extractObjects(navUnits, objectToEliminateDups), Iterated.class);
    // Groups the iterations by master reference; duplicate iterations collapse within each
    // master's HashSet.
    Map masterToIterationMap = new HashMap();
    Iterator iter = iterationObjects.iterator();
    while (iter.hasNext()) {
      Iterated iteration = (Iterated) iter.next();
      Set iterationSet =
          (Set) masterToIterationMap.get(iteration.getMasterReference());
      if (iterationSet == null) {
        iterationSet = new HashSet();
        masterToIterationMap.put(iteration.getMasterReference(), iterationSet);
      }
      iterationSet.add(iteration);
    }

    // Per master, prefer the project iterations; keep all iterations if there are none
    Set<Iterated> allIterationsToKeep = new HashSet();
    // For example, if master M has iteration A (active in a project) and B (not in a project),
    // only A is kept; if master N has no project iterations, all of N's iterations are kept.
    for (Iterator iter1 = masterToIterationMap.values().iterator(); iter1.hasNext();) {
      Set iterationsForMaster = (Set) iter1.next();
      List iterationsForCurrentProject = getProjectIterations(iterationsForMaster);
      allIterationsToKeep.addAll(iterationsForCurrentProject.size() == 0 ? iterationsForMaster
          : iterationsForCurrentProject);
    }

    // Rows are filtered in their original order, so the output keeps the input's row order.
    List distinctNavUnits = new ArrayList();
    for (Iterator iter1 = navUnits.iterator(); iter1.hasNext();) {
      Object[] row = (Object[]) iter1.next();
      if (allIterationsToKeep.contains(row[objectToEliminateDups])) {
        distinctNavUnits.add(row);
      }
    }
    return distinctNavUnits;
  }

  /**
   * An index of -1 for either role disables the check and returns the same list instance.
   * Otherwise the first row for each (roleA, roleB) pair is kept in input order. For example, rows
   * (a1,b1), (a1,b2), (a1,b1) give the first two.
   */
  public static List<Object[]> removeDuplicates( List<Object[]> navUnits, int roleAIdx, int roleBIdx ) {
    if ((roleAIdx == -1) || (roleBIdx == -1)) {
      return navUnits;
    }
    List distinctNavUnits = new ArrayList(navUnits.size());
    WTKeyedMap roleAToRoleBMap = new WTKeyedHashMap(navUnits.size());
    for (int i = 0; i < navUnits.size(); i++) {
      Object[] currentRow = (Object[]) navUnits.get(i);
      Object roleA = currentRow[roleAIdx];
      Object roleB = currentRow[roleBIdx];

      WTSet existingRoleBs = (WTSet) roleAToRoleBMap.get(roleA);
      if (null == existingRoleBs) {
        existingRoleBs = new WTHashSet();
        roleAToRoleBMap.put(roleA, existingRoleBs);
      }
      if (!existingRoleBs.contains(roleB)) {
        distinctNavUnits.add(currentRow);
        existingRoleBs.add(roleB);
      }
    }
    return distinctNavUnits;
  }

  /**
   * Groups rows into lists by their roleA column value, keeping input order within each list. The
   * HashMap gives no defined order among keys.
   */
  public static Map<Object, List<Object[]>> sort( List<Object[]> navigatable, int roleAIdx ) {
    Map navUnitLists = new HashMap();

    for (Object[] navUnit : navigatable) {
      List occElements = (List) navUnitLists.get(navUnit[roleAIdx]);
      if (null == occElements) {
        occElements = new ArrayList();
        navUnitLists.put(navUnit[roleAIdx], occElements);
      }
      occElements.add(navUnit);
    }
    return navUnitLists;
  }

  /**
   * Appends each row array, by reference, to the collection passed at construction.
   */
  private static class CollectorAdapter
      implements ResultCollector {
    private Collection<Object[]> rows;

    private CollectorAdapter( Collection<Object[]> rows ) {
      this.rows = rows;
    }

    public void addRow( Object[] row ) throws WTException {
      this.rows.add(row);
    }
  }

  /**
   * Rows reach the caller's collection as soon as the collector receives them.
   */
  public static ResultCollector asCollector( Collection<Object[]> rows ) {
    return new CollectorAdapter(rows);
  }

  /**
   * Delegates to EPMHelper with the column position.
   */
  public static <T> List<T> extractObjects( List<Object[]> navUnits, int pos ) {
    return EPMHelper.extractObjects(navUnits, pos);
  }

  /**
   * Delegates to EPMHelper with the target type.
   */
  public static <T> List<T> filterObjects( Collection<?> objects, Class<T> ofType ) {
    return EPMHelper.filterObjects(objects, ofType);
  }
}
