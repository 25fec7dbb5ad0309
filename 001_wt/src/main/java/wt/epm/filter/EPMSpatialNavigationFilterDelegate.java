/*
 * Applies spatial filters to CAD document structures: each navigation unit's member-link path
 * occurrences are placed in absolute space, and their bounds are compared with a target box,
 * sphere or proximity region. The result is either a filtered or not-filtered status on the unit,
 * or an alternate representation result rule. The collection filter method and processRule both
 * feed the same per-path loop. That loop builds each occurrence's absolute transform from its
 * parent path's transform, kept in the shared EPMSpatialFilterCache, so parent paths must be
 * evaluated before their children. For proximity targets, setProximityBounds locates the proximity
 * occurrence and caches its bounds expanded by the clearance, and getBounds reads that cache, so
 * the former must run first. Other methods convert between SpatialStructFilter objects and SPACE
 * rule statements, and JSON work is passed to the PART spatial delegate with the result retagged
 * as CAD.
 */
package wt.epm.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.alternaterep.AlternateRepResultRule;
import wt.epm.EPMBoxExtents;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentType;
import wt.epm.alternaterep.EPMAlternateRepRuleProcessor;
import wt.epm.alternaterep.EPMDefinitionRule;
import wt.epm.alternaterep.EPMDefinitionRuleType;
import wt.epm.alternaterep.EPMRepRuleType;
import wt.epm.alternaterep.EPMResultRule;
import wt.epm.alternaterep.EPMRuleActionType;
import wt.epm.alternaterep.RuleProcessorUtil;
import wt.epm.alternaterep.parser.StatementParser;
import wt.epm.alternaterep.parser.ast.ProximityCriteria;
import wt.epm.alternaterep.parser.ast.SpatialDelegateStatementInfo;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTValuedMap;
import wt.filter.AbstractNavigationFilterDelegate2;
import wt.filter.FilterCache;
import wt.filter.FilteredStatus;
import wt.filter.NavCriteriaContext;
import wt.filter.NavigationCriteria;
import wt.filter.NavigationCriteriaHelper;
import wt.filter.NavigationFilter2;
import wt.filter.NavigationFilterDelegate2;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.navigation.CADRequest;
import wt.navigation.DTRequest;
import wt.navigation.DependencyHelper;
import wt.navigation.NavigationUnit;
import wt.navigation.PathFinder;
import wt.occurrence.PathReference;
import wt.occurrence.PathToOccurrence;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;
import wt.sandbox.SandboxConfigSpec;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.spatial.BoxSpatialCriteria;
import wt.spatial.ProximitySpatialCriteria;
import wt.spatial.SpatialFilterDelegateType;
import wt.spatial.SpatialFilterMethod;
import wt.spatial.SpatialFilterType;
import wt.spatial.SpatialFilterValidator;
import wt.spatial.SpatialStructFilter;
import wt.spatial.SpatialStructFilterRule;
import wt.spatial.SphereSpatialCriteria;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.config.ConfigSpec;
import wt.wvs.VisualizationHelperFactory;
import wt.wvs.VisualizationHelperIfc;

public class EPMSpatialNavigationFilterDelegate extends AbstractNavigationFilterDelegate2 implements
		NavigationFilterDelegate2, ARRuleDelegate, EPMFilterConversionDelegate {

	/**
	 * When non-null, only path occurrences whose root equals this reference are filtered or turned
	 * into rules. processRule also uses it as the root under which a proximity object is searched,
	 * so it must be set before processRule handles a proximity statement.
	 */
	private WTReference rootAssembly = null;
	private Long ruleID = null;
	/**
	 * Created once in the static block and shared by all instances; it supplies representations
	 * both for the proximity object and for each batch of child iterations.
	 */
	private static VisualizationHelperIfc visHelper = null;
	/**
	 * Shared identity transform, used for targets given directly in a rule and for member links
	 * without a transform; code here only reads it, since multiply writes its result into a fresh
	 * matrix.
	 */
	private static final Matrix4d IDENTITY;
	private static final EPMLogger logger;

	/**
	 * Set by setPathFinder; during rule processing setProximityBounds uses it to find the
	 * proximity path and its units in an already collected structure instead of issuing a new CAD
	 * request, and falls back to the request when it is null.
	 */
	private PathFinder pathFinder = null;

	static {
		IDENTITY = new Matrix4d();
		// A failure creating the helper or the logger makes class initialization fail, so the
		// delegate is never loaded with these statics unset.
		try {
			IDENTITY.setIdentity();
			VisualizationHelperFactory visFact = new VisualizationHelperFactory();
			visHelper = visFact.getHelper();
			logger = EPMLogger.getLogger(EPMSpatialNavigationFilterDelegate.class);
		} catch (Exception ex) {
			throw new ExceptionInInitializerError(ex);
		}

	}

	/**
	 * Filters a single navigation unit by wrapping it into a list and delegating to the
	 * collection based filter method.
	 * 
	 * @param navigationUnit navigationUnit instance.
	 * @param navFilter navigation filter
	 * @param cache FilterCache Instance
	 * @param filterContext context information for this request
	 * 
	 * @throws WTException .
	 */
	
	public void filter(NavigationUnit navigationUnit, NavigationFilter2 navFilter, FilterCache cache,
			String filterContext) throws WTException {
		if (logger.isTraceEnabled()) {
			logger.trace("In wt.epm.filter.EPMSpatialNavigationFilterDelegate.filter(navigationUnit, ...)");

		}
		List nuList = new ArrayList();
		nuList.add(navigationUnit);
		filter(nuList, navFilter, cache, filterContext);

	}

	/**
	 * Checks the filter and cache types, returns early when spatial filtering is off for the start
	 * node's container, and resolves the target bounds, running setProximityBounds first for
	 * PROXIMITY. It then hands the target to the per-path loop in EXCLUDE mode, which sets
	 * statuses on the units themselves.
	 */
	@Override
	public <T extends wt.navigation.NavigationUnit> void filter(Collection<T> units, NavigationFilter2 filter,
			FilterCache cache, String filterMode) throws WTException {
		long timeStart = 0L;
		if (logger.isTimeDebugEnabled()) timeStart = logger.starttiming("filter " + units.size() + " units");
		
		// Empty or null input returns before the type checks below, so they only run for a
		// non-empty batch.
		if (units == null || units.isEmpty()) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("********************************************************************************************");
			logger.debug("Start processing spatial filter number of navigation units = " + units.size());
		}
		if(!(filter instanceof SpatialStructFilter)){
			throw new WTException("EPMSpatialStructFilterDelegate requires its NavigationFilter2 to be a SpatialStructFilter");
		}
		if(!(cache instanceof EPMSpatialFilterCache)){
			throw new WTException("EPMSpatialStructFilterDelegate requires its FilterCache to be a EPMSpatialFilterCache");
		}
		SpatialStructFilter structFilter = (SpatialStructFilter) filter;
		BoundsWithOctree targetBounds = null;

		SpatialStructFilterRule structFilterRule = getSpatialStructFilterRule(structFilter);
		EPMSpatialFilterCache filterCache = (EPMSpatialFilterCache) cache;
		// Only the first unit is read here, both for the container check and, in proximity mode,
		// for the root, so all units in one call are treated as sharing that start node's
		// container and root.
		NavigationUnit navigationUnit = units.iterator().next();
		Persistable startNode = navigationUnit.getStartNode();
		if(!isSpatialFilterEnabled(filterCache, startNode)){
			if(logger.isDebugEnabled()){
				logger.debug("spatial filtering is disabled, returning");
			}
			return;
		}
		
		if (structFilterRule == null) {
			throw new WTException("Spatial struct rule on filter can not be null");
		}

		if (SpatialFilterType.PROXIMITY.equals(structFilterRule.getSpatialType())) {

			ProximitySpatialCriteria proximity = structFilterRule.getProximity();
			PathReference pathRefrence =proximity.getPathReference();
			double clearance = proximity.getClearance();
			String[] uniqueNDIdSequence = pathRefrence.getOccurrenceIdSequence();
			if (logger.isDebugEnabled()) {
				logger.debug("filter :: processing PROXIMITY spatial filter");
				logger.debug("filter :: proximity clearance :: " + clearance);
				logger.debug("filter :: proximity object uniqueNdIdSequence :: "
						+ Arrays.toString(uniqueNDIdSequence));
			}
			NavigationCriteria navCriteria = structFilter.getNavCriteria();
			NavigationCriteria deepCopy;
			try {
				// The proximity object is located with a copy of the criteria whose filters are
				// all removed, so that structure request is not narrowed by this spatial filter or
				// by any other.
				deepCopy = NavigationCriteriaHelper.service.getDeepCopy(navCriteria);
				deepCopy.setFilters(CollectionsHelper.EMPTY_LIST);
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);

			}
			
			//Now check whether the incoming node is from Car - Root Node
			Set pathsToOccurrenceSet = navigationUnit.getElements(EPMPathToOccurrence.class, true);
			// A unit with no path occurrences yields no root to search from, so the whole batch is
			// left without spatial statuses.
			if(pathsToOccurrenceSet.isEmpty()){
				if(logger.isDebugEnabled()){
					logger.debug("filter :: filter processing navigation unit from CAR - RootAsm, filter not process this NU, returning.");
				}
				return;
			}
		
			EPMPathToOccurrence epmPathToOccurrence = (EPMPathToOccurrence) pathsToOccurrenceSet.iterator().next();
			WTReference proximityRoot = null;
			if(epmPathToOccurrence!=null){
				proximityRoot = epmPathToOccurrence.getRoot();
				if(logger.isDebugEnabled()){
					logger.debug("filter :: Root assembly set for poximity processing :: " + ((EPMDocument)proximityRoot.getObject()).getCADName());
				}
			}
			
			// With isRuleProcessing false, the proximity object is always found through a fresh
			// CADRequest from proximityRoot. On success the cache holds bounds expanded by the
			// clearance; on failure it stays uninitialized and getBounds returns null.
			setProximityBounds(clearance, uniqueNDIdSequence, filterCache, proximityRoot, deepCopy, false);
		}

		// BOX and SPHERE targets are rebuilt from the rule on every call, while PROXIMITY targets
		// come from the cache filled above.
		targetBounds = getBounds(structFilterRule, filterCache);

		// Null target bounds, from a spatial type with no mapping or a proximity object not found,
		// mean no unit is filtered.
		if (targetBounds != null) {
			
			if(logger.isTraceEnabled()){
				logger.trace("filter :: Target Bounds before reposition :: " + targetBounds);	
			}
			targetBounds = targetBounds.reposition();
			if(logger.isTraceEnabled()){
				logger.trace("filter :: Target Bounds after reposition :: " + targetBounds);	
			}
			boolean isFully = false;
			// The flag is inverted when passed on. FULLY_IN gives isFull false, which selects the
			// partial NOT IN test: a part is filtered unless the target fully contains it, and an
			// assembly only when it lies wholly outside. PARTIALLY_IN gives isFull true, which
			// filters anything not intersecting the target.
			if (structFilterRule.getSpatialMethod().equals(SpatialFilterMethod.FULLY_IN)) {
				isFully = true;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("filter :: spatial filtering method :: " + structFilterRule.getSpatialMethod());
				logger.debug("filter :: isFully :: " + !isFully);
				if (isFully) {
					logger.debug("filter :: exclude which are fully out");
				} else {
					logger.debug("filter :: exclude which are fully or partially out");
				}
			}

			filter(units, targetBounds, filterCache, filterMode, !isFully);
		}
		
		// The elapsed time is added to a running total on the cache, so the logged cumulative time
		// covers every call that shared this cache.
		if (logger.isTimeDebugEnabled()) {
			logger.elapsedTime("Time taken by filter to filter NUs :: " + units.size(), timeStart);
			((EPMSpatialFilterCache) cache).addCumulativeTimeInFilter(System.currentTimeMillis() - timeStart);
			logger.timedebug("Filter Cumulative Elapsed time: " + ((EPMSpatialFilterCache) cache).getCumulativeTimeInFilter());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End processing spatial filter number of navigation units = " + units.size());
			logger.debug("********************************************************************************************\n");
		}
	}

	/**
	 * Caches on the filter cache the proximity object's bounds in absolute coordinates and their
	 * clearance-expanded copy, keyed by the id sequence and the clearance. A repeat call with the
	 * same key and clearance returns at once. A new clearance alone only re-expands the stored
	 * original bounds, while a new key or an uninitialized cache repeats the lookup. If the object
	 * or its path cannot be found, the method returns with the cache uninitialized, which
	 * getProximitryBoundingBox reads as no target.
	 */
	private void setProximityBounds(double clearance, String[] uniqueNDIdSequence, EPMSpatialFilterCache cache,
			WTReference root, NavigationCriteria navCriteria, boolean isRuleProcessing) throws WTException {
		if (cache.isInitialized() && Arrays.equals(cache.getUniqueNdIdSeq(), uniqueNDIdSequence)
				&& cache.getClearance() == clearance) {
			return;
		}
		//proximity key is changed, so the proximity cache needs to be reinitialized.
		boolean poximityKeyChanged=false;
		if(cache.isInitialized() && !Arrays.equals(cache.getUniqueNdIdSeq(), uniqueNDIdSequence)){
			poximityKeyChanged=true;
		}
		// Rule processing without a path finder falls back to the CADRequest branch, which then
		// builds its own criteria because processRule passes none.
		if(isRuleProcessing && pathFinder==null){
			logger.debug(" setProximityBounds :: isRuleProcessing :: "+isRuleProcessing + " but cache comes to us is null :: "+pathFinder);
			isRuleProcessing=false;		
		}
		
		cache.setClearance(clearance);
		BoundingBox boundingBox = null;

		if (!cache.isInitialized() || poximityKeyChanged) {
			if (uniqueNDIdSequence.length == 0) {
				throw new WTException("UniqueND ID Seq is not available");
			}

			// The key is stored before the root marker is stripped, so later cache checks compare
			// against the sequence exactly as callers pass it. Bounds cached for another key no
			// longer count until this lookup finds the new proximity object.
			cache.setUniqueNdIdSeq(uniqueNDIdSequence);
			cache.setInitialized(false);
			// isRoot means the root assembly itself is the proximity object, so no path lookup is
			// done and the transform stays the identity.
			boolean isRoot = false;

			Persistable proximityObj = null;
			Matrix4d transformationMatrix = new Matrix4d();
			transformationMatrix.setIdentity();
			Matrix4d proximityBoundsTransformationMatrix = new Matrix4d();
			proximityBoundsTransformationMatrix.setIdentity();
			// a leading root node path marks a sequence that starts at the root assembly
			if (uniqueNDIdSequence[0].equals(RuleProcessorUtil.ROOTNODEPATH)) {
				// the root assembly itself is the proximity object
				if (uniqueNDIdSequence.length == 1 && uniqueNDIdSequence[0].equals(RuleProcessorUtil.ROOTNODEPATH)) {
					proximityObj = root.getObject();
					isRoot = true;
				}
				if (!isRoot) {
					uniqueNDIdSequence=Arrays.copyOfRange(uniqueNDIdSequence, 1, uniqueNDIdSequence.length);
				}
				if(logger.isDebugEnabled()){
					logger.debug("setProximityBounds :: -1 identified in UniqueNDId seq .. Removing -1 from componantIDSequence");
					logger.debug("setProximityBounds :: UniqueNDId seq of proximity object is :: " + Arrays.toString(uniqueNDIdSequence));
				}
			}
			if (!isRoot) {
				List pathToOccurrenceByOccurrenceIdentifier = null;
				DependencyHelper helper = null;
				PathToOccurrence proximityObjPath = null;
				if(isRuleProcessing){
					// In rule mode the matching paths come from the structure already collected
					// for rule processing.
					pathToOccurrenceByOccurrenceIdentifier = pathFinder.getPathToOccurrenceByOccurrenceIdentifier(uniqueNDIdSequence, true);				
					logger.debug("PathOccurrence set returned from collector cache using pathFinder :: "+pathToOccurrenceByOccurrenceIdentifier);
				}else{

					// If the caller did not populate the global navigation criteria set scope to pdm level
					DTRequest.Scope scope = DTRequest.Scope.PDMLINK;
					if(navCriteria==null){
						logger.debug("setProximityBounds :: navigation criteria comes to us is null creating new NC ");
						// Without criteria, the scope depends on the root's container: PROJECT for
						// a project container, PDMLINK otherwise.
						if(EPMContainerHelper.isProject(((EPMDocument)root.getObject()).getContainerReference())){
							scope = DTRequest.Scope.PROJECT;
						}
						navCriteria = NavigationCriteria.newNavigationCriteria();
					}else{
						List cSpecs=navCriteria.getConfigSpecs();
						if(logger.isTraceEnabled()){
							logger.trace("Config Spec from NC :: "+cSpecs);
						}
						// Any sandbox-active EPM config spec, or any SandboxConfigSpec, switches
						// the request to PROJECT scope, and no later spec switches it back.
						if(cSpecs!=null && !cSpecs.isEmpty()){
							Iterator itr=cSpecs.iterator();
							while(itr.hasNext()){
								ConfigSpec cSpec=(ConfigSpec)itr.next();
								if(cSpec instanceof EPMDocConfigSpec){
									EPMDocConfigSpec epmCnfgSpec=(EPMDocConfigSpec)cSpec;
									if(epmCnfgSpec.isSandboxActive()){
										logger.debug("setProximityBounds :: Scope set to Project");
										scope = DTRequest.Scope.PROJECT;
									}
								}else if(cSpec instanceof SandboxConfigSpec){
									logger.debug("Scope set to Project as SandBoxConfigSpec revived");
									scope = DTRequest.Scope.PROJECT;
								}
							}
						}
					}
					
					long proximityStartTime = 0L;


					if (logger.isTimeDebugEnabled()) proximityStartTime = logger.starttiming("Start calling CADRequest for unique id sequence :: "
							+ Arrays.toString(uniqueNDIdSequence));
					// The request starts at root, traces all dependencies, and returns member
					// links and path occurrences for the given id sequence; the transform walk
					// below reads those collected units.
					CADRequest req = new CADRequest(CollectionsHelper.singletonWTList(root), navCriteria, scope,
							-1, DTRequest.DependencyTracing.ALL);

					req.setRetrieveLinks(true);
					req.setTraversalMode(CADRequest.TraversalMode.STRUCTURE_AND_PATH_OCCURRENCES);
					req.setOccurrenceNDI(uniqueNDIdSequence);
					req.setLinks(CADRequest.Links.MEMBER_LINKS);
					helper = new DependencyHelper(req);
					pathToOccurrenceByOccurrenceIdentifier = helper.getPathToOccurrencesByNDIdentifiers(uniqueNDIdSequence);
					if (logger.isTimeDebugEnabled()) logger.elapsedTime("End CADRequest for unique id sequence :: "
							+ Arrays.toString(uniqueNDIdSequence), proximityStartTime);

				}
				
				

				// Empty or missing results leave the cache uninitialized, so the caller sees no
				// target bounds and filters nothing.
				if (pathToOccurrenceByOccurrenceIdentifier == null || pathToOccurrenceByOccurrenceIdentifier.isEmpty()) {
					logger.warn("proximity object is not found");
					return;
				}
				// Only a path whose full id sequence equals the stripped sequence exactly is
				// accepted, and the first such path wins.
				for (PathToOccurrence ptoPath : (List<PathToOccurrence>) pathToOccurrenceByOccurrenceIdentifier) {

					if (Arrays.equals(((EPMPathToOccurrence) ptoPath).getUniqueNDIdSequence(), uniqueNDIdSequence)) {
						proximityObjPath = ptoPath;
						break;

					}

				}
				
				if (proximityObjPath == null) {
					logger.warn("windchill ID Sequence for the proximity object is wrongly specified");
					return;
				}

				// The list starts with an identity matrix, then gathers each link transform while
				// the walk climbs from the proximity occurrence toward the root. Example: a leaf
				// link translating (1,0,0) and its parent link translating (0,2,0) give [I,
				// T(1,0,0), T(0,2,0)]. Reversed, this is [T(0,2,0), T(1,0,0), I], and multiplied
				// left to right it yields a translation of (1,2,0).
				List<Matrix4d> matrixSet = new ArrayList<Matrix4d>();
				matrixSet.add(transformationMatrix);
				PathToOccurrence ptoOccurrence = proximityObjPath;
				NavigationUnit[] navUnitSet = null;
				NavigationUnit tmpNavigationUnit = null;
				if(!isRuleProcessing){
					navUnitSet = helper.getCollectedNavigationUnits();
				}
				// Each step finds the unit that holds the current path as a child: among the
				// collected units in request mode, or through the path finder in rule mode.
				do{
					if(!isRuleProcessing){
						for (NavigationUnit nuItr : navUnitSet) {
	
							if (nuItr.hasParents(ptoOccurrence)) {
								tmpNavigationUnit = nuItr;
								break;
	
							}
	
						}
					}else{
						tmpNavigationUnit = pathFinder.getNavigationUnitByPathToOccurrence(ptoOccurrence);
					}
					
					Iterator memberLinkSet = tmpNavigationUnit.getParnts(ptoOccurrence, EPMMemberLink.class, true).iterator();
					EPMMemberLink memberLink = (EPMMemberLink) memberLinkSet.next();// member link leading to the current path occurrence
					if (memberLink.hasTransform()) {
						matrixSet.add(memberLink.getTransform().toMatrix4d());
					}
					// Only the first step sets the proximity object, so it is the end node reached
					// at the proximity occurrence itself, not at an ancestor.
					if(proximityObj == null){
						proximityObj = tmpNavigationUnit.getEndNode();
					}
					// The sub-path is the path one level up, the same parent relation the filter
					// loop uses for cached transforms; null ends the walk at the root.
					ptoOccurrence = ptoOccurrence.getSubPathToOccurrence();
				}while (ptoOccurrence != null);
				Collections.reverse(matrixSet);
				Iterator<Matrix4d> transItr = matrixSet.iterator();
				// The first matrix of the reversed list becomes the accumulator and is multiplied
				// in place.
				proximityBoundsTransformationMatrix = transItr.next();

				while (transItr.hasNext()) {

					proximityBoundsTransformationMatrix.mul(transItr.next());
				}

			}
			if (logger.isDebugEnabled()) {
				logger.debug("setProximityBounds :: Proximity Object : " + ((EPMDocument) proximityObj).getCADName());
			}
			EPMDocument document = null;
			// Bounds come from the visualization representation when there is one, and from the
			// document's stored box extents when there is none or it has no bounding box object.
			// Only a representation supplies an octree.
			Representation representation = visHelper.getRepresentation(proximityObj);
			if (representation == null) {
				// representation is null
				document = (EPMDocument) proximityObj;
				boundingBox = getBoundingBox(document);
				cache.setOrigenalProximityBounds(boundingBox, null, proximityBoundsTransformationMatrix);
			} else {
				boundingBox = representation.getBoundingBoxObject();
				if (boundingBox == null) {
					document = (EPMDocument) proximityObj;
					boundingBox = getBoundingBox(document);
				}
				cache.setOrigenalProximityBounds(boundingBox, representation.getOctree(),
						proximityBoundsTransformationMatrix);
			}

		}
		// Every call that did not return early reaches this point. The expanded bounds are always
		// rebuilt from the original ones, so the clearance never accumulates. Example: an original
		// box (0,0,0)-(10,10,10) with clearance 2 becomes (-2,-2,-2)-(12,12,12), and each octree
		// box grows the same way.
		BoundsWithOctree proximityInstance = cache.getOrigenalProximityBounds();
		boundingBox = expand((BoundingBox) proximityInstance.getBounds(), clearance);
		cache.setExpandedProximityBounds(boundingBox, expand(proximityInstance.getOctree(), clearance),
				proximityInstance.getTransform());

		cache.setInitialized(true);

	}

	/**
	 * Returns the filter's rule as it is, null included, and leaves the handling of a missing rule
	 * to callers.
	 */
	private SpatialStructFilterRule getSpatialStructFilterRule(SpatialStructFilter structFilter)
			throws WTException {
		SpatialStructFilterRule structFilterRule = structFilter.getRule();
		if (structFilterRule != null) {
			return structFilterRule;
		}
		return null;
	}

	@Override
	public void setRootAssembly(WTReference ref) {
		this.rootAssembly = ref;
	}

	@Override
	public void setRuleID(Long ruleID) {
		this.ruleID = ruleID;
	}

	/**
	 * Builds a CAD spatial filter from an EPM definition rule whose statement is of type SPACE.
	 * Other rule classes yield null, and a missing or non-spatial statement throws. Box or sphere
	 * bounds in the parsed statement become box or sphere criteria. Otherwise the statement must
	 * be a proximity statement, whose id sequence and clearance become proximity criteria.
	 */
	@Override
	public NavigationFilter2 getFilterFromRule(AlternateRepDefinitionRule rule) throws WTException {
		if (!(rule instanceof EPMDefinitionRule)) {
			return null;
		}
		EPMDefinitionRule aruleLocal = (EPMDefinitionRule) rule;
		String definitionType = EPMAlternateRepRuleProcessor.getDefinitionRuleType(aruleLocal);

		if (definitionType == null) {
			throw new WTException("Cannot create spatial filter from a definition rule having no statement");
		} else if (!definitionType.equals("SPACE")) {
			throw new WTException("Cannot create spatial filter as the definition rule is not spatial");
		}
		StatementParser ruleParser = StatementParser.createParser(aruleLocal.getStatement());
		SpatialDelegateStatementInfo statementInfo = null;
		try {
			statementInfo = (SpatialDelegateStatementInfo) ruleParser.parse().value;
		} catch (Exception ex) {
			throw new WTException(ex);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getFilterFromRule :: processing statement :: " + statementInfo);
		}
		SpatialStructFilter filter = SpatialStructFilter.newSpatialStructFilter();
		try {
			SpatialStructFilterRule structFilterRule = filter.getRule();
			filter.setSpatialDelegateType(SpatialFilterDelegateType.CAD);
			if (!definitionType.equals("SPACE")) {
				return filter;
			}
			Bounds bounds = statementInfo.getUserBounds();
			ProximityCriteria proximityCriteria = statementInfo.getProximityCriteria();
			// A statement carrying neither bounds nor proximity criteria yields null rather than
			// an empty filter.
			if (bounds == null && statementInfo.getProximityCriteria() == null) {
				logger.warn("Returning from getFilterFromRule() as neighter targetBounds nor proximityCriteria is found");
				return null;
			} else {
				// The box's upper and lower corners become the max and min criteria on each axis.
				if (proximityCriteria == null && bounds instanceof BoundingBox) {
					BoundingBox boundingBox = (BoundingBox) bounds;
					Point3d topPoint = new Point3d();
					boundingBox.getUpper(topPoint);

					Point3d bottomPoint = new Point3d();
					boundingBox.getLower(bottomPoint);
					BoxSpatialCriteria boxCriteria = BoxSpatialCriteria.newBoxSpatialCriteria();
					boxCriteria.setXMax(topPoint.getX());
					boxCriteria.setXMin(bottomPoint.getX());
					boxCriteria.setYMax(topPoint.getY());
					boxCriteria.setYMin(bottomPoint.getY());
					boxCriteria.setZMax(topPoint.getZ());
					boxCriteria.setZMin(bottomPoint.getZ());
					structFilterRule.setBox(boxCriteria);
					structFilterRule.setSpatialType(SpatialFilterType.BOX);
					if (logger.isDebugEnabled()) {
						logger.debug("getFilterFromRule ::  created box spatial filter");
					}

				} else if (proximityCriteria == null && bounds instanceof BoundingSphere) {
					BoundingSphere boundingSphere = (BoundingSphere) bounds;
					Point3d centerPoint = new Point3d();
					boundingSphere.getCenter(centerPoint);
					SphereSpatialCriteria sphereCriteria = SphereSpatialCriteria.newSphereSpatialCriteria();
					sphereCriteria.setRadius(boundingSphere.getRadius());
					sphereCriteria.setXCenter(centerPoint.getX());
					sphereCriteria.setYCenter(centerPoint.getY());
					sphereCriteria.setZCenter(centerPoint.getZ());
					structFilterRule.setSphere(sphereCriteria);
					structFilterRule.setSpatialType(SpatialFilterType.SPHERE);
					if (logger.isDebugEnabled()) {
						logger.debug("getFilterFromRule ::  created sphere spatial filter");
					}
				} else {
					if (bounds != null || !statementInfo.isProximity()) {
						// neither a box, a sphere nor a proximity statement
						throw new WTException("Cannot create spatialFilter");
					}
					
					// The parsed id sequence is stored without change; setProximityBounds strips a
					// leading root node marker later, if there is one.
					PathReference pathReference = PathReference.newPathReference(proximityCriteria.getUniqueIdSeq(), null );

					ProximitySpatialCriteria proximityInstance = ProximitySpatialCriteria.newProximitySpatialCriteria();
					proximityInstance.setPathReference(pathReference);
					proximityInstance.setClearance(proximityCriteria.getClearence());
					structFilterRule.setProximity(proximityInstance);
					structFilterRule.setSpatialType(SpatialFilterType.PROXIMITY);
					if (logger.isDebugEnabled()) {
						logger.debug("getFilterFromRule ::  created proximity spatial filter");
					}
				}

			}
			// A FULLY statement maps to PARTIALLY_IN and any other statement to FULLY_IN. This
			// mirrors getRuleFromFilter, which writes FULLY NOT IN for every method except
			// FULLY_IN.
			if (statementInfo.isFullyMethod()) {
				filter.getRule().setSpatialMethod(SpatialFilterMethod.PARTIALLY_IN);
				if (logger.isDebugEnabled()) {
					logger.debug("getFilterFromRule ::  spatial method :: " + SpatialFilterMethod.PARTIALLY_IN);
				}
			} else {
				filter.getRule().setSpatialMethod(SpatialFilterMethod.FULLY_IN);
				if (logger.isDebugEnabled()) {
					logger.debug("getFilterFromRule ::  spatial method :: " + SpatialFilterMethod.FULLY_IN);
				}
			}
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return filter;
	}

	/**
	 * Writes the filter as a SPACE statement inside an EXCLUDE definition rule of type FILTER,
	 * scoped at the root node path. Examples: a FULLY_IN box with x 0..10, y 0..5 and z -1..1
	 * gives SPACE NOT IN BOX [0.0,10.0],[0.0,5.0],[-1.0,1.0]. A PARTIALLY_IN sphere centred at
	 * (1,2,3) with radius 4 gives SPACE FULLY NOT IN SPHERE [1.0,2.0,3.0]4.0.
	 */
	@Override
	public AlternateRepDefinitionRule getRuleFromFilter(NavigationFilter2 navFilter) throws WTException {
		if (navFilter == null) {
			return null;
		}
		if (!(navFilter instanceof SpatialStructFilter)) {
			throw new WTException("Cannot create definition rule as the passed filter is not SpatialStructFilter");
		}
		SpatialStructFilter spatialStructFilter = (SpatialStructFilter) navFilter;
		StringBuilder statement = new StringBuilder();
		if (spatialStructFilter.getRule().getSpatialMethod() != SpatialFilterMethod.FULLY_IN) {
			statement.append("SPACE FULLY NOT IN ");
		} else {
			statement.append("SPACE NOT IN ");
		}
		SpatialStructFilterRule structFilterRule = getSpatialStructFilterRule(spatialStructFilter);
		if (structFilterRule == null) {
			throw new WTException("Cannot create definition rule for spatial filter as StructFilterRule not found.");
		} else if (structFilterRule.getSpatialType() == SpatialFilterType.BOX) {
			statement = statement.append("BOX ");
			BoxSpatialCriteria boxCriteria = structFilterRule.getBox();
			statement.append("[").append(boxCriteria.getXMin()).append(",").append(boxCriteria.getXMax()).append("],")
					.append("[").append(boxCriteria.getYMin()).append(",").append(boxCriteria.getYMax()).append("],")
					.append("[").append(boxCriteria.getZMin()).append(",").append(boxCriteria.getZMax()).append("]");

		} else if (structFilterRule.getSpatialType() == SpatialFilterType.SPHERE) {
			statement.append("SPHERE ");
			SphereSpatialCriteria sphereSpatialCriteria = structFilterRule.getSphere();
			double radius = sphereSpatialCriteria.getRadius();
			statement.append("[").append(sphereSpatialCriteria.getXCenter()).append(",")
					.append(sphereSpatialCriteria.getYCenter()).append(",").append(sphereSpatialCriteria.getZCenter())
					.append("]").append(radius);
		} else if (structFilterRule.getSpatialType() == SpatialFilterType.PROXIMITY) {
			// Example: ids 12 and 34 with clearance 2.5 give PROXIMITY "12|34"2.5, with the
			// clearance following the closing quote directly.
			statement.append("PROXIMITY ");
			ProximitySpatialCriteria proximityCriteria = structFilterRule.getProximity();
			if (proximityCriteria == null) {
				throw new WTException("Can not create a defination rule as proximity criteria is not properly set");
			}
			String[] uniqueIdSeq = proximityCriteria.getPathReference().getOccurrenceIdSequence();
			double clearence = proximityCriteria.getClearance();
			statement.append("\"");
			if (uniqueIdSeq.length > 0) {
				// join the sequence in the form 1|2|3|4 so that it can be handled by the StatementParser
				statement.append(uniqueIdSeq[0].replaceAll("\"", "\\\""));
				for (int i = 1; i < uniqueIdSeq.length; i++) {
					statement.append("|").append(uniqueIdSeq[i].replaceAll("\"", "\\\""));
				}
			} else {
				throw new WTException(
						"Can not create a defination rule as uniquend id sequence is not set properlly in PathRefrence");
			}
			statement.append("\"").append(clearence);
		} else {
			throw new WTException(
					"Cannot create definition rule for spatial filter having StructFilterRule of type - "
							+ structFilterRule.getSpatialType());
		}

		// The rule always carries the EXCLUDE action and a scope holding only the root node path,
		// whatever the filter's method.
		EPMDefinitionRule definitionRule = null;
		try {
			definitionRule = EPMDefinitionRule.newEPMDefinitionRule(EPMRuleActionType
					.toEPMRuleActionType("EXCLUDE"), EPMRepRuleType.toEPMRepRuleType(null),
					new String[] { EPMMarkerUtility.ROOTNODEPATH }, -1, statement.toString(), 0);

			definitionRule.setRuleType(EPMDefinitionRuleType.toEPMDefinitionRuleType("FILTER"));

		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getRuleFromFilter :: created filter type of definition with statement as :: " + statement);
		}

		return definitionRule;

	}

	/**
	 * Parses the rule statement and returns a map from path occurrence to the result rule created
	 * for it; paths for which the rule does not fire get no entry. Explicit bounds in the
	 * statement are used with the identity transform. A proximity statement resolves its bounds
	 * through setProximityBounds from rootAssembly in rule mode. A statement with neither, a
	 * non-EPM rule, or a proximity object that is not found yields an empty map.
	 */
	@Override
	public Map<PathToOccurrence, AlternateRepResultRule> processRule(Collection<NavigationUnit> navUnits,
			AlternateRepDefinitionRule definitionRule, FilterCache filterCache) throws WTException {

		Map<PathToOccurrence, AlternateRepResultRule> path2Rule = new HashMap<PathToOccurrence, AlternateRepResultRule>();

		if (!(definitionRule instanceof EPMDefinitionRule)) {
			return path2Rule;
		}
		EPMDefinitionRule epmDefinitionRule = (EPMDefinitionRule) definitionRule;
		long startTime = 0L;
		if(logger.isTimeDebugEnabled()) startTime = logger.starttiming("processRule :: "+epmDefinitionRule.getStatement()+" for "+navUnits.size()+" units");
		String statement = epmDefinitionRule.getStatement();
		if (logger.isDebugEnabled()) {
			logger.debug("****** Start processing processrule() for spatial rule ******");
		}
		if(!(filterCache instanceof EPMSpatialFilterCache)){
			throw new WTException("EPMSpatialNavigationFilterDelegate requires its FilterCache to be a EPMSpatialFilterCache");
		}
		if (statement == null) {
			throw new WTException("EPMSpatialNavigationFilterDelegate can only process spatial definition rules.");
		}
		StatementParser ruleParser = StatementParser.createParser(statement);
		SpatialDelegateStatementInfo statementInfo = null;
		try {
			statementInfo = (SpatialDelegateStatementInfo) ruleParser.parse().value;
		} catch (Exception ex) {
			throw new WTException(ex);
		}
		Bounds bounds = statementInfo.getUserBounds();
		// isInside and isFull come from the statement and select the containment test, whereas the
		// collection filter method always passes isInside false.
		boolean isInside = statementInfo.getInBounds();
		boolean isFull = statementInfo.isFullyMethod();
		BoundsWithOctree targetBounds = null;
		if (bounds == null) {
			ProximityCriteria proximityCriteria = statementInfo.getProximityCriteria();
			if (proximityCriteria != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("ProcessRule :: Processing for proximity :: Root node :: " + ((EPMDocument)rootAssembly.getObject()).getCADName());
				}
				setProximityBounds(proximityCriteria.getClearence(), proximityCriteria.getUniqueIdSeq(),
						(EPMSpatialFilterCache) filterCache, rootAssembly, null, true);
				targetBounds = getProximitryBoundingBox((EPMSpatialFilterCache) filterCache);
			} else {
				return path2Rule;
			}
		} else {
			targetBounds = new BoundsWithOctree(bounds, null, IDENTITY);
		}

		if (targetBounds != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("processing rule :: inBounds = " + isInside);
			}
			if(logger.isTraceEnabled()){
				logger.trace("Target Bounds before reposition :: " + targetBounds);	
			}
			targetBounds = targetBounds.reposition();
			if(logger.isTraceEnabled()){
				logger.trace("Target Bounds after reposition :: " + targetBounds);	
			}
			filter(navUnits, targetBounds, isInside, (EPMSpatialFilterCache) filterCache, null,
					epmDefinitionRule, path2Rule, isFull);
			if(logger.isTimeDebugEnabled()) {
				logger.elapsedTime("processRule "+epmDefinitionRule.getStatement()+" for "+navUnits.size()+" units", startTime);
				((EPMSpatialFilterCache)filterCache).addCumulativeTimeInFilter(System.currentTimeMillis()-startTime);
				logger.timedebug("processRule Cumulative Elapsed time: "+((EPMSpatialFilterCache)filterCache).getCumulativeTimeInFilter());
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("processrule :: returning path2Rule :: " + path2Rule);
			logger.debug("****** End processing processrule() for spatial rule ******");
		}
		return path2Rule;
	}

	/**
	 * Resolves the container once per cache: when the cache has none, the start node supplies it,
	 * and later calls reuse it. A start node that is not contained leaves the context null, and
	 * that null is passed to the validator.
	 */
	private boolean isSpatialFilterEnabled(EPMSpatialFilterCache filterCache, Persistable startNode) throws WTException {
		WTContainerRef context = filterCache.getContext();
		if(context==null){
			if(startNode instanceof WTContained){
				context = WTContainerHelper.getContainerRef((WTContained)startNode);
				filterCache.setContext(context);
			}
		}
		return SpatialFilterValidator.isSpatialFilterEnabled(context);
	}
	
	<T extends NavigationUnit> void filter(final Collection<T> nUs, BoundsWithOctree targetBounds,
			EPMSpatialFilterCache cache, String filterMode, boolean isFull) throws WTException {
		filter(nUs, targetBounds, false, cache, filterMode, null, null, isFull);

	}

	<T extends NavigationUnit> void filter(Collection<T> nUs, BoundsWithOctree targetBounds, boolean isInside,
			EPMSpatialFilterCache cache, String filterMode, EPMDefinitionRule epmDefinitionRule,
			Map<PathToOccurrence, AlternateRepResultRule> path2Rule, boolean isFull) throws WTException {
		boolean isRuleProcessing = false;


		EPMRuleActionType actionType = EPMRuleActionType.toEPMRuleActionType("EXCLUDE");
		if (epmDefinitionRule != null) {
			isRuleProcessing = true;
			actionType = epmDefinitionRule.getActionType();
		}
		
		// Representations for all distinct end nodes are fetched in one batch before the loop, so
		// each path below only looks them up.
		Map<Iterated, Representation> iter2RepsMap = getIteratedToRepresentationsMap(getChildIterations(nUs), cache);

		Iterator<T> unitsItr = nUs.iterator();
		NavigationUnit unit = null;
		Iterator<EPMMemberLink> mLItr = null;
		EPMMemberLink memberLink = null;
		while (unitsItr.hasNext()) {
			unit = unitsItr.next();
			mLItr = ((Set<EPMMemberLink>) (Set) unit.getElements(EPMMemberLink.class, true)).iterator();
			while (mLItr.hasNext()) {
				memberLink = mLItr.next();

				// Substitute links are never tested. In request mode their paths under the root
				// are marked NOT_FILTERED, and in rule mode they get no rule. No transform is
				// cached for them, so paths below a substitute find no parent transform later and
				// are skipped, unless the cache already holds one.
				if (memberLink.isSubstitute()) {
					if (logger.isDebugEnabled()) {
						logger.debug("skipping creation of result rule/filtering for substitute memberlink : " + memberLink);
					}
					if(!isRuleProcessing){
						Iterator<EPMPathToOccurrence> tmpItr = ((Set<EPMPathToOccurrence>) (Set) unit.getChildrn(memberLink, EPMPathToOccurrence.class, true)).iterator();
						while (tmpItr.hasNext()) {
							EPMPathToOccurrence node = tmpItr.next();
							if(rootAssembly==null || node.getRoot().equals(rootAssembly))
							setFilteredStatus(unit, node, FilteredStatus.NOT_FILTERED);
						}
					}
					continue;
				}
				
				Matrix4d multiply = IDENTITY;
				if (memberLink.hasTransform()) {
					multiply = memberLink.getTransform().toMatrix4d();
				}
				Iterator<EPMPathToOccurrence> pathItr = ((Set<EPMPathToOccurrence>) (Set) unit.getChildrn(memberLink, EPMPathToOccurrence.class, true))
						.iterator();
				EPMPathToOccurrence node = null;
				while (pathItr.hasNext()) {
					if(logger.isDebugEnabled()){
						logger.debug("------- Start Processing Path -------");
					}

					node = pathItr.next();
					if (rootAssembly != null && !node.getRoot().equals(rootAssembly)) {
						continue;
					}
					// A transform already cached for this path is reused. Otherwise it is the
					// parent path's cached transform combined with this link's, and a path whose
					// parent has none is skipped with no status or rule. Example: a parent placed
					// at translation (10,0,0) and a link translating (0,5,0) give (10,5,0).
					Matrix4d transformation =cache.get(node);
					if(transformation==null)
					{
						Matrix4d parentTransformationMatrix =cache.get((EPMPathToOccurrence)node.getSubPathToOccurrence());
						if(parentTransformationMatrix==null)
							{
								logger.warn("No transformation matrix infomation, so skipping filtering");
								continue;
							}
						transformation = multiply(multiply,parentTransformationMatrix);
						
					}
					if(logger.isTraceEnabled())
					{
						logger.trace("childAbsoluteMatrix :: " + transformation);
					}
					// Every path of this unit leads to the unit's end node, so that document's
					// bounds are placed once for each path using the path's own transform.
					Iterated iter = (Iterated) unit.getEndNode();
					boolean isCADASM=false;
					// Assemblies get stricter tests in the partial cases; see the status method
					// below.
					if(((EPMDocument)iter).getDocType() == EPMDocumentType.toEPMDocumentType("CADASSEMBLY")){
						isCADASM=true;
						if(logger.isDebugEnabled()){
							logger.debug("processing CAD Assembly");
						}
					}
					BoundsWithOctree boudingInformation = getBoudingInformation(iter, iter2RepsMap, transformation, cache);

					// The rule's scope without its first entry is an id prefix that a path must
					// start with. Example: a scope whose entries after the first are 5 and 7
					// admits a path with ids 5, 7, 9 but not 5, 8. An empty remainder, or request
					// mode, admits every path.
					String[] scope = null;
					if (isRuleProcessing) {
						String[] scopeLocal = epmDefinitionRule.getScope();
						scope = Arrays.copyOfRange(scopeLocal, 1, scopeLocal.length);

					}
					if (scope == null || scope.length == 0 || scope.length <= node.getUniqueNDIdSequence().length
							&& Arrays.equals(scope,
									Arrays.copyOfRange(node.getUniqueNDIdSequence(), 0, scope.length))) {
						FilteredStatus filteredStatus = filter(targetBounds, boudingInformation, isFull, isInside, isCADASM,
								actionType, isRuleProcessing);
						if (logger.isDebugEnabled()) {
							logger.debug("Iteration " + ((EPMDocument)iter).getCADName() + " Filter Status : " + filteredStatus);
						}
						try {
							if (!isRuleProcessing) {

								// In request mode only paths left NOT_FILTERED get their transform
								// cached, so children of a filtered path are skipped later for
								// lack of a parent transform.
								setFilteredStatus(unit, node, filteredStatus);

								if (filteredStatus == FilteredStatus.NOT_FILTERED) {
									cache.put(node, transformation);
								}

							} else {
								// A rule is produced only when the outcome matches the action:
								// EXCLUDE with FILTERED, or INCLUDE and INCLUDE_THIS_ONLY with
								// NOT_FILTERED.
								boolean isRuleNeedToCrete = false;
								if (actionType == EPMRuleActionType.toEPMRuleActionType("EXCLUDE")
										&& filteredStatus == FilteredStatus.FILTERED) {
									isRuleNeedToCrete = true;
								} else if ((actionType == EPMRuleActionType
										.toEPMRuleActionType("INCLUDE") || actionType == EPMRuleActionType
										.toEPMRuleActionType("INCLUDE_THIS_ONLY"))
										&& filteredStatus == FilteredStatus.NOT_FILTERED) {
									isRuleNeedToCrete = true;
								}

								EPMResultRule rule = null;
								if (isRuleNeedToCrete) {
									if(logger.isDebugEnabled()){
										logger.debug("creating rule as, action type :: " + actionType + " and filter status :: " + filteredStatus + " are matching");
									}
									// A non-assembly rule copies the definition as it is. For an
									// assembly, an include action becomes INCLUDE_THIS_ONLY with
									// the assembly-only representation type, while EXCLUDE keeps
									// the definition's values.
									if(!isCADASM){
										rule = EPMMarkerUtility.createResultRuleFromDefinition(
												epmDefinitionRule, null, null, null);
									}else{
										if (actionType == EPMRuleActionType
												.toEPMRuleActionType("INCLUDE") || actionType == EPMRuleActionType
												.toEPMRuleActionType("INCLUDE_THIS_ONLY")){
											rule = EPMMarkerUtility.createResultRuleFromDefinition(
													epmDefinitionRule, null, null, null);
											rule.setActionType(EPMRuleActionType.toEPMRuleActionType("INCLUDE_THIS_ONLY"));
											rule.setRepresentationType(EPMRepRuleType.toEPMRepRuleType("ASSEMBLY_ONLY_REP"));
											if(logger.isDebugEnabled()){
												logger.debug("Creating ITO rule, as processing non leaf rule and definition rule action type is :: "+actionType);
											}
										}else if (actionType == EPMRuleActionType
												.toEPMRuleActionType("EXCLUDE")){
											rule = EPMMarkerUtility.createResultRuleFromDefinition(
													epmDefinitionRule, null, null, null);
										}
										
									}
								}

								// The rule is tied to this path by component id, unique ND id and
								// the link's identifier space, and is stored under the path in the
								// result map.
								if (rule != null) {
									rule.setComponentID(EPMMarkerUtility.getComponentID(node));
									rule.setUniqueNDID(node.getUniqueNDId());
									rule.setIdentifierSpaceName(memberLink.getIdentifierSpaceName());
									path2Rule.put(node, rule);

								}

							}
						} catch (WTPropertyVetoException e) {
							throw new WTException(e);
						}

					}
					// Rule processing caches every evaluated path's transform, including paths
					// outside the scope or producing no rule, so the whole tree below can still be
					// evaluated.
					if (isRuleProcessing) {
						cache.put(node, transformation);
					}
					if(logger.isDebugEnabled()){
						logger.debug("------- End Processing Path ------- \n");
					}
				}

			}

		}

	}

	/**
	 * Maps a geometric test to a status. A match returns FILTERED for EXCLUDE and NOT_FILTERED for
	 * the include actions, and a miss returns the opposite. Full and in: the target contains the
	 * child. Full and not in: they do not intersect. Partial and in: intersection for parts,
	 * containment for assemblies. Partial and not in: not contained for parts, no intersection for
	 * assemblies. Any other action type leaves both statuses null, so null is returned.
	 */
	FilteredStatus filter(BoundsWithOctree targetBounds, BoundsWithOctree childBounds, boolean isFull, boolean isIn,
			boolean isCADASM, EPMRuleActionType actionType, boolean isRuleProcessing) throws WTException {
		FilteredStatus filteredStatus = null;
		FilteredStatus nonFilteredStatus = null;
		if (actionType == EPMRuleActionType.toEPMRuleActionType("INCLUDE")
				|| actionType == EPMRuleActionType.toEPMRuleActionType("INCLUDE_THIS_ONLY")) {
			filteredStatus = FilteredStatus.NOT_FILTERED;
			nonFilteredStatus = FilteredStatus.FILTERED;
		} else if (actionType == EPMRuleActionType.toEPMRuleActionType("EXCLUDE")) {
			filteredStatus = FilteredStatus.FILTERED;
			nonFilteredStatus = FilteredStatus.NOT_FILTERED;
		}
		if (isFull) {

			if (isIn) {
				if (logger.isDebugEnabled()) {
					logger.debug("Processing Fully IN");
					logger.debug("Checking if target bounds contains childBounds");
				}
				if (targetBounds.contains(childBounds)) {
					return filteredStatus;
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("processing for FULLY NOT case");
					logger.debug("Checking if target bounds not intersect childBounds");
				}
				if (!targetBounds.intersects(childBounds)) {
					return filteredStatus;
				}
			}
		} else {

			if (isIn) {
				if (logger.isDebugEnabled()) {
					logger.debug("Processing Partial IN case");
				}
				if (isCADASM) {
					if (logger.isDebugEnabled()) {
						logger.debug("Currently processing assm. Finding targetBounds are contains childBounds");
					}
					if (targetBounds.contains(childBounds)) {
						return filteredStatus;
					}

				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Currently processing not assm. Finding targetBounds are intersecting childBounds");
					}
					if (targetBounds.intersects(childBounds)) {
						return filteredStatus;
					}

				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Processing Partial NOT IN case");
				}
				if (isCADASM) {
					if (logger.isDebugEnabled()) {
						logger.debug("Processing for assembly");
					}
					if (!targetBounds.intersects(childBounds)) {
						return filteredStatus;
					}
				} else {
					if (!targetBounds.contains(childBounds))
						return filteredStatus;
				}
			}
		}
		return nonFilteredStatus;
	}

	void setFilteredStatus(NavigationUnit unit, EPMPathToOccurrence pathToOccurrence, FilteredStatus status)
			throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("pathToOccurrence :: " + pathToOccurrence.toString() + " status :: " + status);
		}
		unit.setFilteredStatus(pathToOccurrence, status, null);
	}

	/**
	 * Returns b times a in a new matrix and leaves both inputs unchanged. The loop passes the link
	 * transform as a and the parent's absolute transform as b, so the link is applied first and
	 * the parent's placement after it.
	 */
	Matrix4d multiply(Matrix4d a, Matrix4d b) {
		Matrix4d c = new Matrix4d();
		c.mul(b, a);
		return c;
	}

	<T extends NavigationUnit> WTCollection getChildIterations(Collection<T> units) throws WTException {
		WTCollection childSet = new WTHashSet();
		for (NavigationUnit unit : units) {
			Iterated iter = (Iterated) unit.getEndNode();
			childSet.add(iter);
		}
		return childSet;
	}

	/**
	 * Only the iterations returned by the cache's getIterationsWithNoRepInfo are sent to the
	 * visualization helper. The returned representations are inflated, and the cache records which
	 * of those iterations had one. Returns null when nothing was sent or the helper returned null;
	 * the caller then uses bounds held in the cache or box extents.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	Map<Iterated, Representation> getIteratedToRepresentationsMap(WTCollection inputs, EPMSpatialFilterCache cache) throws WTException {
		WTValuedMap iter2Rep = null;
		if (inputs != null && inputs.size() > 0) {
			inputs = cache.getIterationsWithNoRepInfo(inputs);
			long starttime = 0L;
			if (logger.isTimeDebugEnabled()) starttime = logger.starttiming("Start calling VisualizationHelperIfc.getRepresentation()");
			iter2Rep = visHelper.getRepresentation(inputs);
			if (logger.isTimeDebugEnabled()) logger.elapsedTime("End calling VisualizationHelperIfc.getRepresentation()",starttime);
			if (logger.isDebugEnabled()) {
				logger.debug("visHelper.getRepresentation returns " + (iter2Rep != null ? Integer.valueOf(iter2Rep.size()) : "null"));
			}
		}
		if (iter2Rep != null) {
			WTCollection values = (WTCollection) iter2Rep.values();
			values.inflate();
			cache.setNoRepInfo(iter2Rep.keySet(), inputs);
		}else{
			if(inputs!=null && !inputs.isEmpty()){
				// A null helper result still records the iterations that were sent, with an empty
				// set of those having a representation.
				cache.setNoRepInfo(new WTHashSet(), inputs);
			}
		}
		return iter2Rep;
	}

	/**
	 * Builds a box from the document's box extents, using the first three Double entries of the a
	 * and b vectors as the two corners. Non-EPM iterations and documents without extents give
	 * null.
	 */
	BoundingBox getBoundingBox(Iterated iteration) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getting Box events from EPMDocument");
		}
		if (iteration instanceof EPMDocument) {
			EPMBoxExtents boxExtent = ((EPMDocument) iteration).getBoxExtents();
			if (boxExtent != null) {
				Vector axyz = boxExtent.getAxyz();
				Vector bxyz = boxExtent.getBxyz();

				return new BoundingBox(new Point3d(((Double) axyz.elementAt(0)).doubleValue(),
						((Double) axyz.elementAt(1)).doubleValue(), ((Double) axyz.elementAt(2)).doubleValue()),
						new Point3d(((Double) bxyz.elementAt(0)).doubleValue(),
								((Double) bxyz.elementAt(1)).doubleValue(), ((Double) bxyz.elementAt(2)).doubleValue()));
			} else {
				if (logger.isDebugEnabled()) {

					logger.debug("getBoundingBox - Box Extent is null");
				}
			}
		}
		return null;

	}

	/**
	 * Prefers a representation from this batch's map, resolving an ObjectReference entry to its
	 * object, and stores the resulting bounds and octree on the cache. Otherwise it reuses bounds
	 * the cache holds for the iteration, with this call's transform set on them. Failing both, it
	 * falls back to box extents with no octree.
	 */
	BoundsWithOctree getBoudingInformation(Iterated iter, Map<Iterated, Representation> itr2Rep,
			Matrix4d transformation, EPMSpatialFilterCache cache) throws WTException {

		if (itr2Rep != null && itr2Rep.get(iter) != null) {
			Representation representation = null;
			if (itr2Rep.get(iter) instanceof ObjectReference) {
				representation = (Representation) ((ObjectReference) itr2Rep.get(iter)).getObject();
			} else if (itr2Rep.get(iter) instanceof Persistable) {
				representation = itr2Rep.get(iter);

			}

			BoundingBox bounds = null;
			BoundingBox[] octrees = null;
			if (representation != null) {
				float[] boundingBox = representation.getBoundingBox();
				if (boundingBox != null) {
					bounds = RepresentationHelper.newBoundingBox(boundingBox);
				} else {
					// there is no box information for this representation, get
					// it from epm document
					bounds = getBoundingBox(iter);
				}
				octrees = representation.getOctree();
			}

			BoundsWithOctree boundsInst = new BoundsWithOctree(bounds, octrees, transformation);
			cache.addItr2Rep(iter, boundsInst);
			return boundsInst;

		}
		if (logger.isDebugEnabled()) {
			logger.debug("Information for representation is already cached picking it from cache");
		}
		BoundsWithOctree representationInstance = cache.getRepresentation(iter);

		if (representationInstance != null) {
			// The cached instance is updated in place with the new transform, not copied.
			representationInstance.setTransform(transformation);
			return representationInstance;
		}
		return new BoundsWithOctree(getBoundingBox(iter), null, transformation);

	}

	/**
	 * This returns null for any other spatial type. For PROXIMITY it reads the expanded bounds
	 * cached by setProximityBounds, so that must run first; null if it found no proximity object.
	 */
	BoundsWithOctree getBounds(SpatialStructFilterRule structFilterRule, EPMSpatialFilterCache cache) {

		BoundsWithOctree boundsWithOctrees = null;
		if (structFilterRule.getSpatialType() == SpatialFilterType.BOX) {
			boundsWithOctrees = getBoundingBox(structFilterRule);

		} else if (structFilterRule.getSpatialType() == SpatialFilterType.SPHERE) {
			boundsWithOctrees = getBoundingSphere(structFilterRule);

		} else if (structFilterRule.getSpatialType() == SpatialFilterType.PROXIMITY) {
			boundsWithOctrees = getProximitryBoundingBox(cache);

		}
		return boundsWithOctrees;
	}

	/**
	 * Null until setProximityBounds has completed without an early return for the current key.
	 */
	private BoundsWithOctree getProximitryBoundingBox(EPMSpatialFilterCache cache) {
		BoundsWithOctree bounds = cache.isInitialized() ? cache.getExpandedProximityBounds() : null;
		return bounds;
	}

	/**
	 * Copies the box, then moves each lower coordinate down and each upper coordinate up by the
	 * clearance. The input is left unchanged and each dimension grows by twice the clearance; a
	 * negative clearance shrinks the box.
	 */
	BoundingBox expand(BoundingBox box, double clearance) {
		BoundingBox tmpBox = new BoundingBox(box);
		Point3d lowerPoint = new Point3d();
		Point3d higherPoint = new Point3d();
		Point3d clearencePoint = new Point3d(clearance, clearance, clearance);
		tmpBox.getLower(lowerPoint);
		tmpBox.getUpper(higherPoint);
		lowerPoint.sub(clearencePoint);
		higherPoint.add(clearencePoint);
		tmpBox.setLower(lowerPoint);
		tmpBox.setUpper(higherPoint);
		return tmpBox;
	}

	/**
	 * Null stays null; otherwise each box is expanded on its own, keeping the array order.
	 */
	BoundingBox[] expand(BoundingBox[] boxes, double clearance) {

		if (boxes == null)
			return null;
		List<BoundingBox> expanded = new ArrayList<BoundingBox>(boxes.length);
		for (BoundingBox box : boxes) {

			expanded.add(expand(box, clearance));
		}
		return (BoundingBox[]) expanded.toArray(new BoundingBox[0]);
	}

	/**
	 * The box criteria's min and max values become the lower and upper corners, paired with the
	 * identity transform so the box is used as given.
	 */
	private BoundsWithOctree getBoundingBox(SpatialStructFilterRule spatialStructFilterRule) {
		BoxSpatialCriteria boxSpatialCriteria = spatialStructFilterRule.getBox();

		Point3d lowerPoint = new Point3d(boxSpatialCriteria.getXMin(), boxSpatialCriteria.getYMin(),
				boxSpatialCriteria.getZMin());
		Point3d higherPoint = new Point3d(boxSpatialCriteria.getXMax(), boxSpatialCriteria.getYMax(),
				boxSpatialCriteria.getZMax());
		BoundingBox boundingBox = new BoundingBox(lowerPoint, higherPoint);
		return new BoundsWithOctree(boundingBox, null, IDENTITY);
	}

	/**
	 * The sphere criteria's centre and radius are used as given, with the identity transform.
	 */
	BoundsWithOctree getBoundingSphere(SpatialStructFilterRule spatialStructFilterRule) {
		SphereSpatialCriteria sphereCriteria = spatialStructFilterRule.getSphere();
		Point3d center = new Point3d(sphereCriteria.getXCenter(), sphereCriteria.getYCenter(),
				sphereCriteria.getZCenter());
		BoundingSphere boundingSphere = new BoundingSphere(center, sphereCriteria.getRadius());
		return new BoundsWithOctree(boundingSphere, null, IDENTITY);
	}

	/**
	 * No default spatial filter is offered; null is returned for any input.
	 */
	public NavigationFilter2 getDefaultFilter(WTCollection arg0, NavCriteriaContext arg1) throws WTException {
		return null;
	}

	/**
	 * Parsing is passed to the delegate registered for the PART spatial type. A
	 * SpatialStructFilter result is retagged with the CAD delegate type, and any other result is
	 * returned unchanged.
	 */
	@Override
	public NavigationFilter2 getFilterFromJSON(String string) throws WTException {
		
		 NavigationFilterDelegate2 nfd2 = (NavigationFilterDelegate2) DefaultServiceProvider.getService(NavigationFilterDelegate2.class, "wt.spatial.SpatialFilterDelegateType.PART", null);
		 NavigationFilter2 filterFromJSON = nfd2.getFilterFromJSON(string);
		 try {
			if(filterFromJSON instanceof SpatialStructFilter){
				 ((SpatialStructFilter)filterFromJSON).setSpatialDelegateType(SpatialFilterDelegateType.CAD);
			}
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return filterFromJSON;
	}
	
	@Override
	public String getJSONFromFilter(NavigationFilter2 arg0) throws WTException {
		// Serialization is passed to the PART delegate without change.
		NavigationFilterDelegate2 nfd2 = (NavigationFilterDelegate2) DefaultServiceProvider.getService(NavigationFilterDelegate2.class, "wt.spatial.SpatialFilterDelegateType.PART", null);
		 return nfd2.getJSONFromFilter(arg0);
	}

	/**
	 * Uses the same PART delegation and CAD retagging as getFilterFromJSON, applied to an update
	 * of an existing filter.
	 */
	@Override
	public NavigationFilter2 updateFilterFromJSON(NavigationFilter2 arg0, String arg1) throws WTException {
		NavigationFilterDelegate2 nfd2 = (NavigationFilterDelegate2) DefaultServiceProvider.getService(NavigationFilterDelegate2.class, "wt.spatial.SpatialFilterDelegateType.PART", null);
		NavigationFilter2 filterFromJSON = nfd2.updateFilterFromJSON(arg0, arg1);
		 try {
				if(filterFromJSON instanceof SpatialStructFilter){
					 ((SpatialStructFilter)filterFromJSON).setSpatialDelegateType(SpatialFilterDelegateType.CAD);
				}
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}
		return filterFromJSON;
	}

	/**
	 * Names the two element types the filter loop reads from each unit: member links and their
	 * child path occurrences.
	 */
	public String[] getRequiredCollectionModifiers() {
	
		return new String[] { EPMMemberLink.class.getName(), EPMPathToOccurrence.class.getName() };
	}

	/**
	 * The filter and processRule methods throw unless given this cache type, so callers should
	 * obtain their cache here.
	 */
	@Override
	public FilterCache newFilterCache() {
	
		return new EPMSpatialFilterCache();
	}

	/**
	 * No look-ahead nodes are requested.
	 */
	public Collection<NavigationUnit> getLookAheadNodes() throws WTException {
	
		return Collections.emptyList();
	}

	@Override
	public void setPathFinder(PathFinder pathFinder) {
		this.pathFinder = pathFinder;
		
	}

}
