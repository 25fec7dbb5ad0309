/*
 * Narrows versioned objects (iterations) to those chosen by the ordered config specs held in a
 * navigation criteria holder. The "internal" path queries the inputs by object id, adds each
 * spec's search criteria and tries the specs in turn, dropping every input whose master is already
 * resolved. The "latest" path processes the inputs in memory and re-resolves the resulting
 * masters. The "external" path resolves masters against all specs at once and keeps only inputs
 * that come back. The "branch" path groups inputs by view and variations and resolves each group
 * with a standard spec built from one member. The navigate methods fetch links, key them by the
 * far-end object, filter those keys through one of these paths and return the survivors; only the
 * static logger is shared state.
 */
package wt.associativity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.fc.ObjectSetVector;
import wt.fc.ObjectToObjectLink;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.log4j.LogR;
import wt.part.WTPartConfigSpec;
import wt.part.WTPartStandardConfigSpec;
import wt.pds.StatementSpec;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;

/**
 * A standard implemtation of IteratedNavigationCriteriaService.
 */

public class StandardIteratedNavigationCriteriaService
    extends StandardManager
    implements IteratedNavigationCriteriaService, Serializable
{

  /**
   * Static log4j logging handler for creating debug messages.
   */
  private static final Logger log;

  // Initialize the logging handler.
  static
  {
    // Any failure while obtaining the logger becomes an ExceptionInInitializerError, so the class
    // fails to load rather than running with a null log.
    try
    {
      // Access the logging handler by class name.
      log = LogR.getLogger(StandardIteratedNavigationCriteriaService.class.getName());
    }
    catch (Exception ex)
    {
      throw new ExceptionInInitializerError(ex);
    }
  }

  /**
   * Starup method of Windchill life-cycle. 
   *
   */
  protected synchronized void performStartupProcess() throws ManagerException
  {
    // The superclass startup runs first, so the manager is fully started before the debug message
    // is written.
    super.performStartupProcess();
    log.debug("Starting IteratedNavigationCriteriaServices...");
  }

  /**
   * Creates a new StandardIteratedNavigationCriteriaService.
   * @return the StandardIteratedNavigationCriteriaService.
   * @exception WTException
   */
  public static StandardIteratedNavigationCriteriaService newStandardIteratedNavigationCriteriaService() throws WTException
  {
    // Callers get an instance through this factory rather than the bare constructor, because
    // initialize() must run before the service is used.
    StandardIteratedNavigationCriteriaService svc = new StandardIteratedNavigationCriteriaService();
    svc.initialize();
    return svc;
  }

  /**
   * Passes unique=false, so the array holds one entry per WTPartConfigSpec, keeping duplicates and
   * nulls in config-spec order.
   */
  public View[] getExpansionCriteriaViews(NCServerHolder sch) throws WTException
  {
    return getExpansionCriteriaViews(sch, false);
  }

  /**
   * Each WTPartConfigSpec contributes the view of its standard or effectivity sub-spec, with
   * standard checked first. Specs of any other class add nothing. Example: specs [standard(view
   * V1), baseline, standard(view V1)] give [V1, null, V1] when unique is false and [V1] when
   * unique is true.
   */
  public View[] getExpansionCriteriaViews(NCServerHolder sch, boolean unique) throws WTException
  {
    ArrayList<View> viewList = new ArrayList<View>();

    if ((sch != null) && (sch.getNavigationCriteria() != null))
    {
      // The cast requires getConfigSpecs() to return an ArrayList; any other List type throws
      // ClassCastException here.
      ArrayList<?> navigationCriteria = (ArrayList<?>) sch.getNavigationCriteria().getConfigSpecs();

      // if no navCriteria, return, don't remove filtered items
      if (navigationCriteria == null)
      {
        // A null config-spec list yields null, not an empty array, so callers must check for null.
        return null;
      }

      WTPartConfigSpec wtConfigSpec = null;
      ConfigSpec aConfigSpec = null;
      View activeView = null;
      Iterator<?> configSpecs = navigationCriteria.iterator();

      while (configSpecs.hasNext())
      {
        // Reset on each pass so a view from an earlier spec is never carried into the current one.
        activeView = null;
        aConfigSpec = (ConfigSpec) configSpecs.next();

        if (aConfigSpec instanceof WTPartConfigSpec)
        {
          wtConfigSpec = (WTPartConfigSpec) aConfigSpec;
          if (wtConfigSpec.isStandardActive())
          {
            activeView = wtConfigSpec.getStandard().getView();
            if (unique)
            {
              // In unique mode null views are dropped, and List.contains keeps only the first
              // occurrence of each view.
              if ((activeView != null) && !viewList.contains(activeView))
                viewList.add(activeView);
            }
            else
            {
              // In non-unique mode a standard spec without a view adds a null entry.
              viewList.add(activeView);
            }
          }
          else if (wtConfigSpec.isEffectivityActive())
          {
            activeView = wtConfigSpec.getEffectivity().getView();
            if (unique)
            {
              if ((activeView != null) && !viewList.contains(activeView))
                viewList.add(activeView);
            }
            else
            {
              viewList.add(activeView);
            }
          }
          else if (!unique)
          {
            // Assume some other config spec (latest, OTS, baseline). Return null
            // which will allow expansion where versions are not unique by view.
            viewList.add(null);
          }
        }
      }

      // An empty list, for example when no spec is a WTPartConfigSpec, also yields null instead of
      // a zero-length array.
      if (viewList.size() > 0)
      {
        return viewList.toArray(new View[viewList.size()]);
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Tries each config spec in order against every version of the object's master and returns the
   * result of the first spec that finds anything. Later specs are not consulted. It returns null
   * without a holder or criteria, and an empty list when the spec list is null.
   */
  public WTCollection processByVersion(Iterated anIterated, NCServerHolder sch) throws WTException
  {
    WTCollection processedIterations = new WTArrayList();
    if ((sch != null) && (sch.getNavigationCriteria() != null))
    {
      ArrayList<?> navigationCriteria = (ArrayList<?>) sch.getNavigationCriteria().getConfigSpecs();

      if (navigationCriteria == null)
      {
        return new WTArrayList(0);
      }

      Iterator<?> configSpecs = navigationCriteria.iterator();
      ConfigSpec aConfigSpec;
      WTCollection resultOfIteration;

      while (configSpecs.hasNext())
      {
        aConfigSpec = (ConfigSpec) configSpecs.next();
        // The private overload gathers matches across all versions for this one spec.
        resultOfIteration = processByVersion(anIterated, aConfigSpec);
        processedIterations.addAll(resultOfIteration);
        // The collection was empty before this addAll, so a non-zero size means the current spec
        // found something and the search stops.
        if (processedIterations.size() > 0)
        {
          break;
        }
      }

      return processedIterations;
    }
    else
    {
      return null;
    }
  }

  /**
   * Enumerates every version of the iterated object's master and queries the iterations of each
   * version under the given spec. Matches from all versions are accumulated. A null spec gives an
   * empty list.
   */
  private WTCollection processByVersion(Iterated anIterated, ConfigSpec configSpec) throws WTException
  {
    WTCollection processedIterations = new WTArrayList();

    if (configSpec == null)
    {
      return new WTArrayList(0);
    }

    QuerySpec query;
    QueryResult masterResults = VersionControlHelper.service.allVersionsOf(anIterated.getMaster());
    Iterated objIterated = null;
    if (configSpec instanceof WTPartConfigSpec)
    {
      // For a part config spec only the currently active sub-spec adds search criteria, and the
      // query result is taken as is, without a process step.
      ConfigSpec processSpec = ((WTPartConfigSpec) configSpec).getActive();

      while (masterResults.hasMoreElements())
      {
        objIterated = (Iterated) masterResults.nextElement(); // collect results over versions for disjoint association
        // getQuerySpec builds an id-IN query over this version's iterations, and the active spec
        // appends its own conditions to it.
        query = processSpec.appendSearchCriteria(getQuerySpec(VersionControlHelper.service.iterationsOf(objIterated)));
        QueryResult queryResult = PersistenceHelper.manager.find((StatementSpec) query);

        if ((queryResult != null) && (queryResult.size() > 0))
        {
          processedIterations.addAll(queryResult);
        }
      }
    }
    else
    {
      while (masterResults.hasMoreElements())
      {
        objIterated = (Iterated) masterResults.nextElement(); // collect results over versions for disjoint association
        query = getQuerySpec(VersionControlHelper.service.iterationsOf(objIterated));
        // Other spec classes go through ConfigHelper.queryIterations, which applies the spec to
        // the id query.
        processedIterations.addAll(ConfigHelper.service.queryIterations(query, configSpec));
      }
    }
    return processedIterations;
  }

  public WTCollection processLatest(QueryResult searchResults, NCServerHolder sch) throws WTException
  {
    // Wraps the QueryResult in a WTArrayList and delegates to the collection form.
    return processLatest(new WTArrayList(searchResults), sch);
  }

  /**
   * Applies the specs in order. Each spec processes the iterations still pending, and the masters
   * it selects are then re-resolved with the same spec through filteredIterationsOf. Masters
   * resolved by an earlier spec are not offered to later specs. The result is empty for empty
   * input or a null spec list, and null without a holder or criteria.
   */
  public WTCollection processLatest(WTCollection searchResults, NCServerHolder sch) throws WTException
  {
    // create a nested query result for processing
    QueryResult processedIterationsQueryResult = new QueryResult();
    // Empty input returns before the holder is examined, so a null holder with empty input gives
    // an empty list rather than null.
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }

    if ((sch != null) && (sch.getNavigationCriteria() != null))
    {
      ArrayList<?> navigationCriteria = (ArrayList<?>) sch.getNavigationCriteria().getConfigSpecs();

      if (navigationCriteria == null)
      {
        return new WTArrayList(0);
      }

      Iterator<?> searchIterator = searchResults.persistableIterator();
      Persistable aPersistable = null;
      WTCollection iterationsToProcess = new WTHashSet();

      // we can only process Iterated objects -- so build a vector of what we want to process
      while (searchIterator.hasNext())
      {
        aPersistable = (Persistable) searchIterator.next();
        if (aPersistable instanceof Iterated)
        {
          // The WTHashSet drops duplicate inputs, and non-Iterated results are silently discarded.
          iterationsToProcess.add(aPersistable);
        }
      }

      // The pending set is wrapped as Vector, ObjectVector and QueryResult because
      // ConfigSpec.process consumes a QueryResult.
      Vector<?> iterationsToProcessAsVector = new Vector<Object>(iterationsToProcess.persistableCollection());
      ObjectVector iterationsObjectVector = new ObjectVector(iterationsToProcessAsVector);
      QueryResult iterationsToProcessQueryResult = new QueryResult(iterationsObjectVector);
      ObjectVector masterVector;
      // The check runs after the wrappers are built, but it returns before any spec is used when
      // no input was Iterated.
      if (iterationsToProcess.size() == 0)
      {
        return new WTArrayList();
      }

      ConfigSpec aConfigSpec;
      QueryResult processedByViewQueryResult;
      QueryResult filteredQueryResult;
      Iterator<?> configSpecs = navigationCriteria.iterator();

      while (configSpecs.hasNext())
      {
        // process() advances the enumeration, so the pending result is rewound before each spec
        // reads it.
        iterationsToProcessQueryResult.reset();

        aConfigSpec = (ConfigSpec) configSpecs.next();

        // note -- you can't re-use the queryResult returned above
        processedByViewQueryResult = aConfigSpec.process(iterationsToProcessQueryResult);

        if ((processedByViewQueryResult == null) || (processedByViewQueryResult.size() <= 0))
        {
          continue;
        }

        // Only the masters of the processed iterations are kept. The iteration returned for each
        // master comes from filteredIterationsOf, and it may differ from the one passed in.
        HashSet<Mastered> masters = new HashSet<Mastered>();
        while (processedByViewQueryResult.hasMoreElements())
        {
          Iterated aViewIteration = (Iterated) processedByViewQueryResult.nextElement();
          masters.add(aViewIteration.getMaster());
        }

        masterVector = new ObjectVector(new Vector<Mastered>(masters));
        QueryResult masterResults = new QueryResult(masterVector);
        // Re-resolving the masters with the same spec gives that spec's chosen iteration for each
        // master.
        filteredQueryResult = ConfigHelper.service.filteredIterationsOf(masterResults, aConfigSpec);
        if ((filteredQueryResult == null) || (filteredQueryResult.size() <= 0))
        {
          continue;
        }

        processedIterationsQueryResult.append(filteredQueryResult.getObjectVectorIfc());

        // remove any successfully processed iterations in this loop from iterations left to process
        iterationsToProcess = determineRemainingIterationsToProcess(iterationsToProcess, filteredQueryResult);

        // The pending QueryResult is rebuilt from the reduced set so that the next spec processes
        // only unresolved iterations.
        iterationsToProcessAsVector = new Vector<Object>(iterationsToProcess.persistableCollection());
        iterationsObjectVector = new ObjectVector(iterationsToProcessAsVector);
        iterationsToProcessQueryResult = new QueryResult(iterationsObjectVector);

        // count will be 0 when all items have been processed
        if (iterationsToProcess.size() == 0)
        {
          break;
        }
      }

      return new WTArrayList(processedIterationsQueryResult);
    }
    else
    {
      return null;
    }
  }

  public WTCollection processInternal(WTCollection searchResults, NCServerHolder sch) throws WTException
  {
    // A null type keeps the query class at the class of the first input.
    return processInternal(searchResults, sch, null);
  }

  /**
   * Runs the id-based query and process step once per spec, in order, on the inputs still
   * unresolved. It accumulates each spec's results and removes every input whose master was just
   * resolved. The loop stops once nothing remains.
   */
  public WTCollection processInternal(WTCollection searchResults, final NCServerHolder sch, final String type)
      throws WTException
  {
    QueryResult processedQueryResult = new QueryResult();
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }
    //need to be a new collection, since will remove searchResults, which may caused unmodifiable collection failure
    WTCollection processedIterations = new WTArrayList(searchResults);

    if ((sch != null) && (sch.getNavigationCriteria() != null))
    {
      final ArrayList<?> navigationCriteria = (ArrayList<?>) sch.getNavigationCriteria().getConfigSpecs();
      if (navigationCriteria == null)
      {
        return new WTArrayList(0);
      }
      WTCollection queryResult;
      ConfigSpec aConfigSpec;

      Iterator<?> configSpecs = navigationCriteria.iterator();
      while (configSpecs.hasNext())
      {
        aConfigSpec = (ConfigSpec) configSpecs.next();
        // The private overload queries the pending iterations with this spec's criteria and then
        // processes them.
        queryResult = processInternal(processedIterations, aConfigSpec, type);
        QueryResult aQueryResult = new QueryResult(new ObjectVector(new Vector<Persistable>(queryResult.persistableCollection())));
        // A spec that resolves nothing leaves the pending set unchanged, and the next spec is
        // tried.
        if (aQueryResult.size() <= 0)
        {
          continue;
        }
        // Removal is by master, so every pending iteration of a resolved master is dropped,
        // whichever iteration the spec returned.
        processedIterations = determineRemainingIterationsToProcess(processedIterations, aQueryResult);
        processedQueryResult.append(aQueryResult.getObjectVectorIfc());

        if (processedIterations.size() == 0)
        {
          break;
        }
      }
      return new WTArrayList(processedQueryResult);
    }
    else
    {
      return null;
    }
  }

  public WTCollection processInternal(QueryResult searchResults, NCServerHolder sch) throws WTException
  {
    // Converts the QueryResult to a WTArrayList and delegates, so the holder-wide rules of the
    // collection form apply.
    return processInternal(new WTArrayList(searchResults), sch);
  }

  /**
   * Queries the database for exactly the given objects, narrowed by the spec's search criteria,
   * then applies the spec in memory unless a baseline is active. It returns an empty list for
   * empty input, a null spec or an empty result.
   */
  private WTCollection processInternal(WTCollection searchResults, ConfigSpec configSpec, final String type)
      throws WTException
  {
    QueryResult processedQueryResult = new QueryResult();
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }

    if (configSpec == null)
    {
      return new WTArrayList(0);
    }

    // The query class is the first input's class, or the ancestor named by type when one matches;
    // the spec then appends its own conditions.
    QuerySpec querySpec = configSpec.appendSearchCriteria(getQuerySpec(searchResults, type));
    QueryResult processThis = PersistenceHelper.manager.find((StatementSpec) querySpec);
    // The find result is rewound so the following process step reads it from the start.
    processThis.reset();

    QueryResult baselineQueryResult = null;

    if (configSpec instanceof WTPartConfigSpec)
    {
      WTPartConfigSpec pcs = (WTPartConfigSpec) configSpec;
      if (pcs.isBaselineActive())
      { // Baseline resolution rule: The retarget object in the
        // With a baseline active, the query result is returned without calling process().
        baselineQueryResult = processThis; // base configuration takes precedence over any
      } // previously resolved targets.
    }
    if (baselineQueryResult == null)
    {
      // For all other specs, process() picks the qualifying iterations from the query rows.
      baselineQueryResult = configSpec.process(processThis); // Process the rest of the config spec
    }

    if ((baselineQueryResult != null) && (baselineQueryResult.size() > 0))
    {
      // A result backed by an ObjectSetVector is turned into plain iterations with
      // ConfigHelper.iterationsOf at index 0; any other result is used directly.
      if (baselineQueryResult.getObjectVectorIfc() instanceof ObjectSetVector)
      {
        processedQueryResult = ConfigHelper.iterationsOf(baselineQueryResult, 0);
      }
      else
      {
        processedQueryResult = baselineQueryResult;
      }
    }

    return new WTArrayList(processedQueryResult);
  }

  /**
   * Copies the collection into a QueryResult and delegates to the QueryResult form.
   */
  public WTCollection processExternal(WTCollection searchResults, NCServerHolder sch) throws WTException
  {
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }

    QueryResult searchResultsQueryResult = new QueryResult(new ObjectVector(new Vector<Persistable>(searchResults.persistableCollection())));

    return processExternal(searchResultsQueryResult, sch);
  }

  /**
   * Resolves the masters of the inputs against all config specs at once and keeps only the
   * resolved iterations that were themselves among the inputs. Example: if input A.1 is given but
   * the specs choose A.3 for master A, A.3 is not an input and master A contributes nothing.
   */
  public WTCollection processExternal(QueryResult searchResults, NCServerHolder sch) throws WTException
  {
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }

    if ((sch != null) && (sch.getNavigationCriteria() != null))
    {
      QueryResult processedIterationsQueryResult = new QueryResult();

      Set<Mastered> masters = new HashSet<Mastered>();

      // capture a reference to each iteration's master -- needn't be the latest or a unique master
      // external processing done in terms of the master object
      Persistable aPersistable = null;
      // This loop advances searchResults's enumeration; each Iterated contributes its master, and
      // each bare Mastered counts as its own master.
      while (searchResults.hasMoreElements())
      {
        aPersistable = (Persistable) searchResults.nextElement();
        if (aPersistable instanceof Iterated)
        {
          masters.add(((Iterated) aPersistable).getMaster());
        }
        else if (aPersistable instanceof Mastered)
        {
          masters.add((Mastered) aPersistable);
        }
      }

      Vector<Mastered> mastersVector = new Vector<Mastered>(masters);

      QueryResult masterQueryResult = new QueryResult(new ObjectVector(mastersVector));

      WTArrayList searchResultsArray = new WTArrayList(searchResults);
      WTArrayList filteredIterationsArray = new WTArrayList();

      // Without config specs in the criteria, nothing is filtered in and the result is an empty
      // list, not null.
      if (NCServerHolder.doesNavigationCriteriaContainConfigSpecs(sch))
      {
        QueryResult filteredIterationsQueryResult = ConfigHelper.service
            .filteredIterationsOf(masterQueryResult, sch.getNavigationCriteria().getConfigSpecs());
        Iterated aIterated;
        // Copying into a HashSet gives constant-time membership tests in the loop below.
        HashSet<?> hashSetSearchResults = new HashSet<Object>(searchResultsArray.persistableCollection()); // optimization
        while (filteredIterationsQueryResult.hasMoreElements())
        {
          aIterated = (Iterated) filteredIterationsQueryResult.nextElement();
          if (hashSetSearchResults.contains(aIterated))
          {
            filteredIterationsArray.add(aIterated);
          }
        }
      }
      return filteredIterationsArray;
    }
    else
    {
      return null;
    }
  }

  /**
   * Resolves inputs branch by branch through processBranchInternal. Then, for each resolved item,
   * it fetches its master's iterations under a standard spec built from that item's own view and
   * variations. The results are merged into a WTHashSet, so duplicates across items collapse.
   */
  public WTCollection processBranchLatest(WTCollection searchResults) throws WTException
  {
    WTCollection collectedItemsToProcess = new WTHashSet();
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }
    WTCollection iterationsToProcess = processBranchInternal(searchResults);
    Object[] iterationsToProcessArray = iterationsToProcess.persistableCollection().toArray();
    try
    {
      for (int i = 0; i < iterationsToProcessArray.length; i++)
      {
        // Every resolved item must be ViewManageable. Otherwise the cast throws, the exception is
        // printed, and then passed on to the caller.
        ViewManageable aViewManageable = (ViewManageable) iterationsToProcessArray[i];
        //*** create a WTPartStandardConfigSpec for use below
        WTPartStandardConfigSpec viewSpec = WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
        // The view comes from the item's view reference; without one the spec is built with a null
        // view.
        viewSpec.setView((aViewManageable.getView() != null) ? (View) aViewManageable.getView().getObject() : null);
        viewSpec.setVariation1(aViewManageable.getVariation1());
        viewSpec.setVariation2(aViewManageable.getVariation2());
        // The whole master is filtered again, so the result holds the iteration this view and
        // variation spec selects for the master, not necessarily the resolved item.
        QueryResult qr = ConfigHelper.service.filteredIterationsOf(aViewManageable.getMaster(), viewSpec);
        if ((qr != null) && (qr.size() > 0))
        {
          collectedItemsToProcess.addAll(qr);
        }
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return collectedItemsToProcess;
  }

  public WTCollection processBranchInternal(WTCollection searchResults) throws WTException
  {
    return processBranchInternal(searchResults, null);
  }

  /**
   * Groups the ViewManageable inputs by view and variations and resolves each group with the
   * private processInternal under a standard spec built from the group's first member. Example: P1
   * (view V1), P2 (view V2), P3 (view V1) form groups {P1, P3} and {P2}. The pairwise scan is
   * quadratic in the input size.
   */
  public WTCollection processBranchInternal(WTCollection searchResults, final String type) throws WTException
  {
    WTCollection collectedItemsToProcess = new WTHashSet();
    if ((searchResults == null) || (searchResults.size() == 0))
    {
      return new WTArrayList(0);
    }
    Object[] iterationsToProcessArray = searchResults.persistableCollection().toArray();
    HashSet<ViewManageable> processedSet = new HashSet<ViewManageable>();
    try
    {
      for (int i = 0; i < iterationsToProcessArray.length; i++)
      {
        WTHashSet targeted = new WTHashSet();
        // Null entries and objects that are not ViewManageable are skipped and never appear in the
        // result.
        if ((iterationsToProcessArray[i] == null) || !(iterationsToProcessArray[i] instanceof ViewManageable))
        {
          continue;
        }
        ViewManageable aViewManageable1 = (ViewManageable) iterationsToProcessArray[i];
        // Items already placed in an earlier group are skipped, so each group is resolved only
        // once.
        if (processedSet.contains(aViewManageable1))
        {
          continue;
        }
        targeted.add(aViewManageable1);
        // Only later items are compared, because earlier ones either started their own group or
        // were skipped.
        for (int j = i + 1; j < iterationsToProcessArray.length; j++)
        {
          if ((iterationsToProcessArray[j] == null) || !(iterationsToProcessArray[j] instanceof ViewManageable))
          {
            continue;
          }
          ViewManageable aViewManageable2 = (ViewManageable) iterationsToProcessArray[j];
          if (ViewHelper.areViewVariationsDifferent(aViewManageable1, aViewManageable2))
          {
            continue;
          }
          targeted.add(aViewManageable2);
        }
        //*** create a WTPartStandardConfigSpec for use below
        WTPartStandardConfigSpec viewSpec = WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
        viewSpec.setView((aViewManageable1.getView() != null) ? (View) aViewManageable1.getView().getObject() : null);
        viewSpec.setVariation1(aViewManageable1.getVariation1());
        viewSpec.setVariation2(aViewManageable1.getVariation2());
        // The type argument is passed on so that the query class can be narrowed to a named
        // ancestor class.
        WTCollection qr = processInternal(targeted, viewSpec, type);
        collectedItemsToProcess.addAll(qr.persistableCollection());
        // The whole group is marked as handled, so later members of the same branch do not start a
        // second group.
        processedSet.addAll(targeted.persistableCollection());
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return collectedItemsToProcess;
  }

  /**
   * Navigates from anObject along endRole and returns a map from the object at one end of each
   * link to the link itself. roleBVSA selects role B as the key when true and role A when false.
   * Two links sharing a key leave only the later link, and elements that are not
   * ObjectToObjectLink are ignored.
   */
  public java.util.HashMap<Object,Object> navigateIteratedLinks(Persistable anObject, String endRole, Class<?> queryLinkType, boolean roleBVSA)
      throws WTException
  {
    java.util.HashMap<Object,Object> resultMap = new java.util.HashMap<Object,Object>();
    try
    {
      // The false flag makes navigate return link objects rather than only the far-end objects,
      // which the map needs as values.
      QueryResult qr = PersistenceHelper.manager.navigate(anObject, endRole, queryLinkType, false);
      if ((qr == null) || (qr.size() == 0))
      {
        // An empty map is returned when there is nothing to navigate; it is never null.
        return resultMap;
      }
      Object lnkOrObj;
      while (qr.hasMoreElements())
      {
        lnkOrObj = qr.nextElement();
        if (lnkOrObj instanceof ObjectToObjectLink)
        {
          resultMap.put(roleBVSA ? ((ObjectToObjectLink) lnkOrObj).getRoleBObject()
              : ((ObjectToObjectLink) lnkOrObj).getRoleAObject(), lnkOrObj);
        }
      }
    }
    catch (Exception x)
    {
      // Every exception is printed and rethrown, with checked non-WTException failures wrapped in
      // a WTException.
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return resultMap;
  }

  public QueryResult navigateInternalIteratedLinks(NCServerHolder sch, Persistable anObject, String endRole,
      Class<?> queryLinkType, boolean returnLinks, boolean roleBVsA) throws WTException
  {
    return navigateInternalIteratedLinks(sch, anObject, endRole, queryLinkType, returnLinks, roleBVsA, null);
  }

  /**
   * Navigates the links and runs the linked objects through the criteria-driven internal
   * processing. It keeps the links or objects whose key survived, according to returnLinks.
   */
  public QueryResult navigateInternalIteratedLinks(NCServerHolder sch, Persistable anObject, String endRole,
      Class<?> queryLinkType, boolean returnLinks, boolean roleBVSA, final String type) throws WTException
  {
    QueryResult qr = new QueryResult();
    try
    {
      HashMap<Object,Object> aIteratedMap = navigateIteratedLinks(anObject, endRole, queryLinkType, roleBVSA);
      Set<Object> iteratedKeys = aIteratedMap.keySet();
      WTCollection searchResults = new WTHashSet(iteratedKeys.size());
      searchResults.addAll(iteratedKeys);
      // The keys in the WTHashSet are deduplicated, and processing works on that set, not on the
      // links.
      WTCollection internallyProcessed = processInternal(searchResults, sch, type);
      HashSet<Object> processedHash = new HashSet<Object>(internallyProcessed.persistableCollection()); // O(n) in data size [fast]
      Iterator<Object> iteratedKeysIterator = iteratedKeys.iterator();
      ObjectVector links = new ObjectVector();
      Object aObj;
      // Without config specs in the criteria the results stay empty, so nothing is returned.
      if (NCServerHolder.doesNavigationCriteriaContainConfigSpecs(sch))
      {
        while (iteratedKeysIterator.hasNext())
        {
          aObj = iteratedKeysIterator.next();
          if (processedHash.contains(aObj))
          {
            Object aObjsLink = aIteratedMap.get(aObj);
            if (returnLinks)
              links.addElement(aObj);
            else
              links.addElement(aObjsLink);
          }
        }
      }
      if (!links.isEmpty())
      {
        qr.append(links);
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return qr;
  }

  /**
   * Navigates the links, collects the masters of the linked objects, resolves those masters with
   * all config specs at once, and keeps the entries whose key object was among the resolved
   * iterations. A missing holder or criteria yields an empty result instead of null.
   */
  public QueryResult navigateExternalIteratedLinks(NCServerHolder sch, Persistable anObject, String endRole,
      Class<?> queryLinkType, boolean returnLinks, boolean roleBVsA) throws WTException
  {
    QueryResult qr = new QueryResult();
    try
    {
      if ((sch == null) || (sch.getNavigationCriteria() == null))
      {
        return qr;
      }
      HashMap<Object,Object> aIteratedMap = navigateIteratedLinks(anObject, endRole, queryLinkType, roleBVsA);
      Set<Object> iteratedKeys = aIteratedMap.keySet();
      WTCollection searchResults = new WTHashSet(iteratedKeys.size());
      searchResults.addAll(iteratedKeys);

      Persistable aPersistable = null;
      HashSet<Mastered> masters = new HashSet<Mastered>();

      // capture a reference to each iteration's master
      for (Iterator<?> iter = searchResults.persistableIterator(); iter.hasNext();)
      {
        aPersistable = (Persistable) iter.next();
        if (aPersistable instanceof Iterated)
        {
          masters.add(((Iterated) aPersistable).getMaster());
        }
        else if (aPersistable instanceof Mastered)
        {
          masters.add((Mastered) aPersistable);
        }
      }

      Vector<Mastered> mastersVector = new Vector<Mastered>(masters);

      ObjectVector masterVector = new ObjectVector(mastersVector);
      QueryResult masterQueryResult = new QueryResult(masterVector);

      Object aObj;
      ObjectVector processedMasters = new ObjectVector();
      if (NCServerHolder.doesNavigationCriteriaContainConfigSpecs(sch))
      {
        QueryResult results = ConfigHelper.service.filteredIterationsOf(masterQueryResult,
            sch.getNavigationCriteria().getConfigSpecs());
        // The filtered result's backing vector is cast to ObjectVector so contains() can be used;
        // each check is a linear scan.
        ObjectVector theVector = (ObjectVector) results.getObjectVectorIfc();
        Iterator<Object> iteratedKeysIterator = iteratedKeys.iterator();
        while (iteratedKeysIterator.hasNext())
        {
          aObj = iteratedKeysIterator.next();
          if (theVector.contains(aObj))
          {
            if (returnLinks)
              processedMasters.addElement(aObj);
            else
              processedMasters.addElement(aIteratedMap.get(aObj));
          }
        }
      }
      // Appended even when empty, which gives an empty QueryResult.
      qr.append(processedMasters);
    }
    catch (Exception x)
    {
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return qr;
  }

  public QueryResult navigateBranchInternalIteratedLinks(Persistable anObject, String endRole, Class<?> queryLinkType,
      boolean returnLinks, boolean roleBVsA) throws WTException
  {
    return navigateBranchInternalIteratedLinks(anObject, endRole, queryLinkType, returnLinks, roleBVsA, null);
  }

  /**
   * Same flow as the internal navigation, except that keys are filtered with the branch grouping,
   * which needs no navigation criteria.
   */
  public QueryResult navigateBranchInternalIteratedLinks(Persistable anObject, String endRole, Class<?> queryLinkType,
      boolean returnLinks, boolean roleBVSA, final String type) throws WTException
  {
    QueryResult qr = new QueryResult();
    try
    {
      HashMap<Object,Object> aIteratedMap = navigateIteratedLinks(anObject, endRole, queryLinkType, roleBVSA);
      Set<Object> iteratedKeys = aIteratedMap.keySet();
      WTCollection searchResults = new WTHashSet(iteratedKeys.size());
      searchResults.addAll(iteratedKeys);
      WTCollection internallyProcessed = processBranchInternal(searchResults, type);
      HashSet<Object> processedHash = new HashSet<Object>(internallyProcessed.persistableCollection()); // O(n) in data size [fast]
      Iterator<Object> iteratedKeysIterator = iteratedKeys.iterator();
      ObjectVector links = new ObjectVector();
      Object aObj;
      while (iteratedKeysIterator.hasNext())
      {
        aObj = iteratedKeysIterator.next();
        if (processedHash.contains(aObj))
        {
          if (returnLinks)
            links.addElement(aObj);
          else
            links.addElement(aIteratedMap.get(aObj));
        }
      }
      qr.append(links);
    }
    catch (Exception x)
    {
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return qr;
  }

  /**
   * Iterates over the branch-latest results rather than over the navigated keys. A result that was
   * a navigated key contributes its link, and any other result contributes the resolved object
   * itself. The returned QueryResult can therefore mix links and objects.
   */
  public QueryResult navigateBranchLatestIteratedLinks(Persistable anObject, String endRole, Class<?> queryLinkType,
      boolean roleBVsA) throws WTException
  {
    QueryResult qr = new QueryResult();
    try
    {
      HashMap<Object,Object> aIteratedMap = navigateIteratedLinks(anObject, endRole, queryLinkType, roleBVsA);
      Set<Object> iteratedKeys = aIteratedMap.keySet();
      WTCollection searchResults = new WTHashSet(iteratedKeys.size());
      searchResults.addAll(iteratedKeys);
      WTCollection internallyProcessed = processBranchLatest(searchResults);
      HashSet<?> processedHash = new HashSet<Object>(internallyProcessed.persistableCollection()); // O(n) in data size [fast]
      // Because the loop runs over resolved objects, navigated keys that were not resolved are
      // left out.
      Iterator<?> iteratedKeysIterator = processedHash.iterator();
      ObjectVector links = new ObjectVector();
      Object aObj;
      while (iteratedKeysIterator.hasNext())
      {
        aObj = iteratedKeysIterator.next();
        if (aIteratedMap.containsKey(aObj))
          links.addElement(aIteratedMap.get(aObj));
        else
          links.addElement(aObj);
      }
      qr.append(links);
    }
    catch (Exception x)
    {
      x.printStackTrace();
      throw (x instanceof WTException) ? (WTException) x : new WTException(x);
    }
    return qr;
  }

  /*****************************************************************
   * This method determines the remaining iterations to process by 
   * removing from the searchResults collection every iteration whose
   * master occurs in the processedResults.  
   * 
   * @param   searchResults   The collection of original search results.
   * @param   processedResults  The collection of results from the rules.
   * @return  The collection after iterations have been removed from 
   *     searchResults if processedResults was not null.  
   ******************************************************************/
  private WTCollection determineRemainingIterationsToProcess(WTCollection searchResults,
      QueryResult processedResults) throws WTException, QueryException
  {
    // A null result set means no spec processed anything, so the pending collection is returned
    // unchanged.
    if (processedResults == null)
    {
      // no rule was able to process anything -- return the original, full collection of iterations to process
      return searchResults;
    }

    // remove processed results from iterations to process -- compare masters to owned iterations
    processedResults.reset();
    WTHashSet processedMasters = new WTHashSet();
    Iterated processedIteration;
    while (processedResults.hasMoreElements())
    {
      // Every element of both collections must be Iterated, or the casts throw ClassCastException.
      processedIteration = (Iterated) processedResults.nextElement();
      processedMasters.add(processedIteration.getMaster()); // capture master reference
    }

    WTHashSet removeSet = new WTHashSet();
    Iterator<?> iterationsToProcessIterator = searchResults.persistableIterator();
    Iterated iterationToProcess;
    while (iterationsToProcessIterator.hasNext())
    {
      iterationToProcess = (Iterated) iterationsToProcessIterator.next();
      if (processedMasters.contains(iterationToProcess.getMaster()))
      {
        // Removals are collected first and applied afterwards, so the collection is not changed
        // while it is being iterated.
        removeSet.add(iterationToProcess); // it is ok to remove these items
      }
    }

    // The given collection is changed in place and then returned, so callers must pass a
    // collection they own.
    searchResults.removeAll(removeSet);
    return searchResults;
  }

  /**
   * Builds a query for the objects in qr by object id. The class of the first element is used for
   * the whole query, so all elements should share a queryable class. The result is rewound before
   * and after the scan so the caller can read it again.
   */
  private QuerySpec getQuerySpec(QueryResult qr) throws WTException, QueryException
  {
    qr.reset();
    long[] ids = new long[qr.size()];
    int i = 0;
    Persistable aPersistable = null;
    Class<?> theClass = null;
    while (qr.hasMoreElements())
    {
      aPersistable = (Persistable) qr.nextElement();
      if (theClass == null) theClass = aPersistable.getClass();
      ids[i] = PersistenceHelper.getObjectIdentifier(aPersistable).getId();
      i++;
    }

    qr.reset();
    QuerySpec qs = new QuerySpec(theClass);
    // The search condition matches each of the collected ids against the persisted object
    // identifier.
    qs.appendWhere(new SearchCondition(theClass, "thePersistInfo.theObjectIdentifier.id", ids), 0, 1);
    return qs;
  }

  /**
   * Builds the same id-based query from a collection. When type is given and names a class in an
   * input's class hierarchy, that class replaces the first input's class.
   */
  private QuerySpec getQuerySpec(WTCollection searchResults, final String type) throws WTException, QueryException
  {
    Iterator<?> wti = searchResults.persistableIterator();
    long[] ids = new long[searchResults.size()];
    int i = 0;
    Persistable aPersistable = null;
    Class<?> theClass = null;
    while (wti.hasNext())
    {
      aPersistable = (Persistable) wti.next();
      if (theClass == null) theClass = aPersistable.getClass();
      ids[i] = PersistenceHelper.getObjectIdentifier(aPersistable).getId();
      i++;
    }

    if (null != type)
    {
      // The first input whose class or one of its ancestors matches the type wins; with no match
      // the first input's class is used.
      final Class<?> mainType = getMainType(searchResults, type);
      theClass = (mainType != null) ? mainType : theClass;
    }

    QuerySpec qs = new QuerySpec(theClass);
    qs.appendWhere(new SearchCondition(theClass, "thePersistInfo.theObjectIdentifier.id", ids), 0, 1);

    return qs;
  }

  /**
   * Returns the first match found in iteration order, or null when no input's hierarchy contains
   * the named type.
   */
  private Class<?> getMainType(WTCollection searchResults, final String type) throws WTException
  {
    for (Iterator<?> wti = searchResults.persistableIterator(); wti.hasNext();)
    {
      final Persistable anItem = (Persistable) wti.next();
      final Class<?> mainType = getMainTypeFromClass(anItem, type);
      if (null != mainType)
      {
        return mainType;
      }
    }
    return null;
  }

  /**
   * Walks from the object's runtime class up through its superclasses. Each fully qualified class
   * name is compared with type, ignoring case. Example: for a subclass instance and a type naming
   * its parent class, the parent's Class is returned. Interfaces are not checked.
   */
  private Class<?> getMainTypeFromClass(final Persistable anItem, final String type) throws WTException
  {
    Class<?> theClass = anItem.getClass();
    while (theClass != null)
    {
      if (theClass.getName().equalsIgnoreCase(type))
      {
        return theClass;
      }
      theClass = theClass.getSuperclass();
    }
    return null;
  }
}
