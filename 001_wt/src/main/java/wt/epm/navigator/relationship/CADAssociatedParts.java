package wt.epm.navigator.relationship;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.Filter;
import wt.epm.navigator.Filters;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.Selector;
import wt.epm.navigator.configuration.resultfilter.LatestPerMaster;
import wt.epm.navigator.configuration.resultfilter.LatestPerVersion;
import wt.epm.structure.EPMDescribeLink;
import wt.epm.structure.EPMReferenceType;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.org.WTPrincipal;
import wt.part.WTPart;
import wt.preference.PreferenceHelper;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * <p>
 * Relationship that navigates from CAD documents to their associated parts,
 * combining active, passive and calculated associations.
 * <p>
 *
 * @see wt.epm.navigator.Relationship
 *
 */
public class CADAssociatedParts extends Relationship
{
    /**
     * Re-exported so callers can name the calculated-link alias and filters through this class;
     * the values are the same objects as in CalculatedLinks.
     */
    public static final ClassAlias IMPLICIT_BUILD_LINK = CalculatedLinks.BUILD_LINK;
    public static final Filter OWNERS_ONLY = CalculatedLinks.OWNERS_ONLY;
    public static final Filter OWNERS_AND_IMAGES = CalculatedLinks.OWNERS_AND_IMAGES;
    public static final Filter DRAWINGS_ONLY = CalculatedLinks.DRAWINGS_ONLY;

    /**
     * This enum class represents the different kinds of CAD Associate Link operations.
     *
     */
    public enum Type {

        /** Indicates that Active links should be included in the result. */
        ACTIVE(null) {},

        /** Indicates that Passive links should be included in the result. */
        PASSIVE(null) {},

        /** Indicates that implicit build links should be included in the result. */
        IMPLICIT(CalculatedLinks.Type.BUILD) {},
        
        /** Indicates that Build type Calculated links should be included in the result. */
        CALCULATED_BUILD(CalculatedLinks.Type.BUILD) {},
        
        /** Indicates that Content type Calculated links should be included in the result. */
        CALCULATED_CONTENT(CalculatedLinks.Type.CONTENT) {};

        private CalculatedLinks.Type calculatedLinkType;
        
        /**
         * Null for the non-calculated kinds; callers must filter by kind before reading it.
         */
        private Type(CalculatedLinks.Type calculatedLinkType) {
            this.calculatedLinkType = calculatedLinkType;
        }
        
        public CalculatedLinks.Type getCalculatedLinkType() {
            return calculatedLinkType;
        }
    }

    private static final EPMLogger logger = EPMLogger.getLogger(CADAssociatedParts.class);

    /**
     * Defaults to true. If the local properties cannot be read, the IOException is swallowed and
     * calculated links stay enabled. Read once per class load, so a property change needs a
     * restart.
     */
    private static boolean isDisplayCalculatedLink = true;
    static {
        try {
            isDisplayCalculatedLink = WTProperties.getLocalProperties().getProperty("wt.epm.displayCalculatedLink", true);
        } catch (IOException e) {
        }
    }

    /**
     * Create a default CADAssociatedParts relationship.
     *
     */
    public CADAssociatedParts() {
        // A new instance selects ACTIVE and PASSIVE only, with no reference-type or per-type
        // filters.
        super(EPMDocument.class, WTPart.class);
        this.typeSpecificFilters = new HashMap<>();
    }

    /**
     * Copy constructor
     *
     * @param other the CADAssociatedParts to clone
     */
    protected CADAssociatedParts(CADAssociatedParts other) {
        super(other);
        applyStrictCompatibleOnly = other.applyStrictCompatibleOnly;
        returnLatestPerVersion = other.returnLatestPerVersion;
        ignoreBuildHistoryForLatest = other.ignoreBuildHistoryForLatest;
        navigateViaModelItems = other.navigateViaModelItems;
        // Each copy gets its own type set and filter lists, so filterByType or setTypes on a
        // duplicate does not change the source. The Filter objects themselves are shared.
        types = EnumSet.copyOf(other.types);
        if (other.referenceTypes != null)
            referenceTypes = Arrays.copyOf(other.referenceTypes, other.referenceTypes.length);
        typeSpecificFilters = new EnumMap<>(Type.class);
        for (Map.Entry<Type,List<Filter>> entry : other.typeSpecificFilters.entrySet()) {
            typeSpecificFilters.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    /**
     * Clones this CADAssociatedParts relationship.
     *
     */
    public CADAssociatedParts duplicate() {
        return new CADAssociatedParts(this);
    }

    //
    // Option definitions
    //

    private boolean navigateViaModelItems = false;

    /**
     * Determines if the navigator will search for links from any Doc part members
     *
     * @param navigateViaModelItems <code>true</code> if the navigator should
     * search for links from any Doc part members
     */
    public void setNavigateViaModelItems(boolean navigateViaModelItems) {
        this.navigateViaModelItems = navigateViaModelItems;
    }

    private boolean applyStrictCompatibleOnly = true;

    /**
     * Sets whether to apply strict compatibility checks.
     *
     * @param applyStrictCompatibleOnly whether to apply strict compatibility
     */
    public void applyStrictCompatibleOnly(boolean applyStrictCompatibleOnly) {
        this.applyStrictCompatibleOnly = applyStrictCompatibleOnly;
    }

    private boolean returnLatestPerVersion = true;

    /**
     * Instructs the relationship if the results should return the latest
     * iteration per version/view.
     *
     * @param returnLatestPerVersion search should return only latest iteration per version if <code>true</code>.
     */
    public void setReturnLatestPerVersion(boolean returnLatestPerVersion) {
        this.returnLatestPerVersion = returnLatestPerVersion;
    }

    public boolean isReturnLatestPerVersion() {
        return returnLatestPerVersion;
    }

    private boolean ignoreBuildHistoryForLatest = false;

    /**
     * Determines if the history should be ignored for the latest iteration check
     *
     * @param ignoreBuildHistoryForLatest determines if the history should be ignored.
     */
    public void setIgnoreBuildHistoryForLatest(boolean ignoreBuildHistoryForLatest) {
        this.ignoreBuildHistoryForLatest = ignoreBuildHistoryForLatest;
    }

    public boolean isIgnoreBuildHistoryForLatest() {
        return ignoreBuildHistoryForLatest;
    }

    Set<Type> types = EnumSet.of(Type.ACTIVE, Type.PASSIVE);
    private EPMReferenceType[] referenceTypes;
    private Map<Type,List<Filter>> typeSpecificFilters;

    /**
     * Instructs the relationship to include the included type or types.
     *
     * @param types A list of the types to include.
     */
    public void setTypes(Type... types) {
        // Duplicates collapse in the EnumSet. Calling with no arguments throws
        // IllegalArgumentException, because EnumSet.copyOf cannot infer the enum type from an
        // empty list, so at least one type is required.
        this.types = EnumSet.copyOf(Arrays.asList(types));
    }

    public Set<Type> getTypes() {
        // Read-only view of the current set. A later setTypes installs a new set, so a view
        // obtained earlier keeps showing the old selection.
        return Collections.unmodifiableSet(types);
    }

    /**
     * Include only calculated links with the given reference types.
     * Has no effect when no reference types are given.
     *
     * @param referenceTypes the reference types to include
     */
    public void filterImplicitBy(EPMReferenceType... referenceTypes) {
        // The array is kept as given, not copied. Null or empty means no reference-type filter
        // (see processCalculated).
        this.referenceTypes = referenceTypes;
    }

    /**
     * Apply additional filters only to links of the given type.
     *
     * @param type the link type the filters apply to
     * @param filters the filters to add
     */
    public void filterByType(Type type, Filter... filters) {
        // Filters accumulate across calls for the same type and are not de-duplicated. Calling
        // with no filters still creates an empty list for the type.
        List<Filter> filtersForType = typeSpecificFilters.get(type);
        if (null == filtersForType) {
            filtersForType = new ArrayList<>();
            typeSpecificFilters.put(type, filtersForType);
        }
        filtersForType.addAll(Arrays.asList(filters));
    }

    /**
     * Never returns null: an empty list when no filters were registered for the type.
     */
    protected List<Filter> getFiltersByType(Type type) {
        List<Filter> temp = typeSpecificFilters.get(type);
        return null == temp ? Collections.emptyList() : Collections.unmodifiableList(temp);
    }

    //
    // Implementation
    //

    @Override
    protected String optionsToString() {
        StringBuilder result = new StringBuilder();
        String superOpts = super.optionsToString();
        if (!superOpts.isEmpty())
            result.append(superOpts).append(", ");
        result.append("types=").append(EPMLogHelper.toString(types))
              .append(", navigateViaModelItems=").append(navigateViaModelItems)
              .append(", referenceTypes=").append(referenceTypes != null ? EPMLogHelper.toString(referenceTypes) : "[ ]")
              .append(", returnLatestPerVersion=").append(returnLatestPerVersion)
              .append(", ignoreBuildHistoryForLatest").append(ignoreBuildHistoryForLatest)
              .append(", strictCompatibility=").append(applyStrictCompatibleOnly);
        return result.toString();
    }

    @Override
    protected List<String> filtersToString() {
        List<String> result = super.filtersToString();
        for (Map.Entry<Type,List<Filter>> entry : typeSpecificFilters.entrySet()) {
            for (Filter filter : entry.getValue()) {
                StringBuilder sb = new StringBuilder();
                sb.append("[ ").append(entry.getKey()).append(" ] ").append(filter.toString());
                result.add(sb.toString());
            }
        }
        return result;
    }

    private final String LATEST =  "iterationInfo.latest";
    private static final String DRAWING_COLLECT_CONTENT_NOT_CALCULATED = "drawing.collect.content.not.calculated";

    /**
     * Each kind contributes an empty list unless selected. With OTHERSIDE in the selector, the
     * kinds are reduced to the latest iterations. Otherwise the rows are concatenated in order
     * active, passive, calculated into the list returned by processActive.
     */
    protected List<? extends Object[]> process(ExecutionContext context) throws WTException {

        Selector sel  = context.getSelector();

        // 1. Process Active and Passive Associates
        List<Object[]> activeLinks = new ArrayList<>();
        List<Object[]> passiveLinks = new ArrayList<>();
        List<Object[]> calculatedLinks = new ArrayList<>();

        // Process Active Associates
        // Include Active Associates if:
        //  1. Active Associates are in the selected types
        if (isSelected(Type.ACTIVE)) {
            activeLinks = processActive(context);
        }

        // Process Passive Associates
        // Include Passive Associates if:
        //  1. Passive Associates are in the selected types
        if (isSelected(Type.PASSIVE)) {
            passiveLinks = processPassive(context);
        }

        // Process Calculated Associates
        // Include Calculated Associates if:
        //  1. Implicit or calculated types are in the selected types
        if (isSelected(Type.IMPLICIT) || isSelected(Type.CALCULATED_BUILD) || isSelected(Type.CALCULATED_CONTENT)) {
            // Only the calculated kinds are passed on. Passing ACTIVE or PASSIVE would add a null
            // link type to an EnumSet there and fail.
            calculatedLinks = processCalculated(context, getCalculatedTypes());
        }

        // 2. Return the appropriate results
        if (sel.isSelected(ClassAlias.OTHERSIDE)) {
            int index = sel.getIndexOf(ClassAlias.OTHERSIDE);
            int seedPos = sel.searchFor(ClassAlias.SEED);
            return filterResults(activeLinks, passiveLinks, calculatedLinks, index, seedPos, returnLatestPerVersion);
        } else {
            activeLinks.addAll(passiveLinks);
            activeLinks.addAll(calculatedLinks);
            return activeLinks;
        }
    }

    private boolean isSelected(Type type) {
        return types.contains(type);
    }

    /**
     * Intersection of the selection with the three calculated kinds, e.g. {ACTIVE, IMPLICIT,
     * CALCULATED_CONTENT} gives {IMPLICIT, CALCULATED_CONTENT}.
     */
    private Set<Type> getCalculatedTypes() {
        Set<Type> result = EnumSet.noneOf(Type.class);

        for (Type type : EnumSet.of(Type.IMPLICIT, Type.CALCULATED_BUILD, Type.CALCULATED_CONTENT)) {
            if (types.contains(type))
                result.add(type);
        }

        return result;
    }

    private List<Object[]> processActive(ExecutionContext context) throws WTException {

        // Gather Real BuildLinks
        BuildLinks activeBuild =  new BuildLinks(EPMDocument.class, WTPart.class);
        activeBuild.setNavigateViaModelItems(navigateViaModelItems);
        activeBuild.setReturnLatestPerVersion(returnLatestPerVersion);
        activeBuild.setIgnoreBuildHistoryForLatest(ignoreBuildHistoryForLatest);

        // Apply Configuration
        activeBuild.setConfiguration(getConfiguration());

        // Apply Filters
        activeBuild.filterBy(getFilters());
        activeBuild.filterBy(getFiltersByType(Type.ACTIVE));

        // The container prefilter needs OTHERSIDE in the query and is applied only when no
        // configuration already selects the iterations.
        if ((null == getConfiguration()) && context.getSelector().isSelected(ClassAlias.OTHERSIDE)) {
            // Leverage Navigator capabilities to attempt to prefilter by container
            activeBuild.filterBy(Filters.inCompatibleContainers(ClassAlias.SEED, ClassAlias.OTHERSIDE));
        }

        List<Object[]> results = (List<Object[]>) activeBuild.process(context);

        logger.trace("ACTIVE Associations found: %1$s", results);

        return results;
    }

    private List<Object[]> processPassive(ExecutionContext context) throws WTException {

        Selector sel = context.getSelector();
        boolean isOtherSideSelected = sel.isSelected(ClassAlias.OTHERSIDE);

        LinkRelationship passiveLinks = new LinkRelationship(EPMDocument.class, WTPart.class, EPMDescribeLink.class);

        passiveLinks.setConfiguration(getConfiguration());

        // Apply Filters
        passiveLinks.filterBy(getFilters());
        passiveLinks.filterBy(getFiltersByType(Type.PASSIVE));

        //Apply latestIteration= true filter to seed or other side.
        Filter seedRightLatest = new Filter(ClassAlias.SEED, LATEST,  false);
        Filter filterWithLT = new Filter(ClassAlias.SEED,LATEST,true);
        Filter filterWithOS = new Filter( ClassAlias.OTHERSIDE,LATEST,true);
        Filter bothLatestTrue =  new Filter(filterWithLT, Filter.Condition.AND, filterWithOS);
        passiveLinks.filterBy(new Filter(seedRightLatest, Filter.Condition.OR, bothLatestTrue));

        // Same condition as for active links: prefilter by container only when unconfigured and
        // OTHERSIDE is selected.
        if ((null == getConfiguration()) && isOtherSideSelected) {
            // Leverage Navigator capabilities to attempt to prefilter by container
            passiveLinks.filterBy(Filters.inCompatibleContainers(ClassAlias.SEED, ClassAlias.OTHERSIDE));
        }

        // Process Passive Links
        List<Object[]> results = passiveLinks.process(context);

        logger.trace("PASSIVE Associations (before filtering): %1$s", results);

        // Filter Results unconfigured when other side is selected
        if (isOtherSideSelected) {
            int index = sel.getIndexOf(ClassAlias.OTHERSIDE);
            int seedPos = sel.searchFor(ClassAlias.SEED);

            // Remove Shared Objects
            if (null == getConfiguration()) {
                // Shared objects are removed only in the unconfigured case, where the
                // configuration has not already narrowed the rows.
                results = NavigatorUtils.removeSharedObjects(results, index);
            }

            // Single latest links
            results = returnLatestPerVersion
                    ? LatestPerVersion.filter (results, index, seedPos)
                    : LatestPerMaster.filter (results, index, seedPos);
        }

        logger.trace("PASSIVE Associations (after filtering): %1$s", results);

        return results;
    }

    private List<Object[]> processCalculated(ExecutionContext context, Set<Type> types) throws WTException {
        // With calculated links disabled by property, an empty list is returned whatever types are
        // selected.
        if(false == isDisplayCalculatedLink){
        	 logger.trace("CALCULATED Associations disabled");
        	 return new ArrayList<>();
        }
        CalculatedLinks implicitBuild = new CalculatedLinks(EPMDocument.class, WTPart.class);

        // Selected Calculated Link Operations
        Set<CalculatedLinks.Type> calculatedLinkTypes = EnumSet.noneOf(CalculatedLinks.Type.class);

        // IMPLICIT and CALCULATED_BUILD both add BUILD. The EnumSet keeps one entry, so the
        // calculated query runs once for both.
        for (Type calculatedType : types) {
            calculatedLinkTypes.add(calculatedType.getCalculatedLinkType());
        }
        implicitBuild.setTypes(calculatedLinkTypes.toArray(new CalculatedLinks.Type[0]));
        // Latest-per-version is left to filterResults, which judges calculated rows together with
        // the active and passive rows already kept.
        implicitBuild.setReturnLatestPerVersion(false); //do not do the latest per version here, do in filterResults

        // Apply Filters
        implicitBuild.filterBy(getFilters());
        // Filters registered for IMPLICIT and for CALCULATED_BUILD both end up on the BUILD link
        // type, so both sets apply to build links.
        for (Type calculatedType : types) {
            implicitBuild.filterByType(calculatedType.getCalculatedLinkType(), getFiltersByType(calculatedType).toArray(new Filter[0]));
        }

        //Apply filter referencetype for calculatedLinks.
        if(referenceTypes != null && referenceTypes.length> 0){
            implicitBuild.filterBy( new Filter(ClassAlias.LINK, "referenceType", Filter.Membership.IN,  referenceTypes));
        }

        List<Object[]> results = (List<Object[]>) implicitBuild.process(context);

        logger.trace("CALCULATED Associations found: %1$s", results);

        // Remove duplicates calculated links
        Selector sel  = context.getSelector();
        int seedPos = sel.searchFor(ClassAlias.SEED);
        int index = sel.getIndexOf(ClassAlias.OTHERSIDE);
        // The same seed and part pair can come from several calculated types. Only one row per
        // pair is kept.
        results = NavigatorUtils.removeDuplicates(results, seedPos, index);

        logger.trace("CALCULATED Associations found after removing duplicates: %1$s", results);

        return results;
    }

    /**
     * Filter the combined associates results.  The filter applied is based on whether
     * we are retrieving the latest iteration per version.
     *
     * @param activeLinks the active build links
     * @param passiveLinks the passive build links
     * @param calculatedLinks the calculated links
     * @param osIndex - index to the OTHERSIDE
     * @param seedPos - index to the SEED
     * @param latestPerVersion include latest per version (true) or latest per master (false)
     * @throws WTException
     */
    private List<Object[]> filterResults(List<Object[]> activeLinks, List<Object[]> passiveLinks,
            List<Object[]> calculatedLinks, int osIndex, int seedPos, boolean latestPerVersion ) throws WTException {
        // Returned order: filtered active and passive rows first, then the calculated rows.
        List<Object[]> results = new ArrayList<>();

        // 1. Filter both sets and add to results first
        List<Object[]> compoundGrid = new ArrayList<>();
        // Active and passive rows are filtered as one grid, so a part reached both ways is reduced
        // to one latest row rather than one per kind.
        compoundGrid.addAll(activeLinks);
        compoundGrid.addAll(passiveLinks);
        List<Object[]> filteredCompound = latestPerVersion
                ? LatestPerVersion.filter(compoundGrid, osIndex, seedPos)
                : LatestPerMaster.filter(compoundGrid, osIndex, seedPos);
        results.addAll(filteredCompound);

        // 2. Apply returnContentNotCalculated logic
        boolean returnContentNotCalculated = returnContentNotCalculated();

        logger.trace("returnContentNotCalculated=" + returnContentNotCalculated + ", latestPerVersion=" + latestPerVersion);

        // Calculated rows are filtered against the rows already kept. The preference being on, or
        // latest-per-master being requested, selects latest-per-master for them; otherwise
        // latest-per-version is used.
        List<Object[]> filteredIB =  (returnContentNotCalculated == true || !latestPerVersion)
                        ? LatestPerMaster.filter(calculatedLinks, results, osIndex, seedPos)
                        : LatestPerVersion.filter(calculatedLinks, results, osIndex, seedPos);
        results.addAll(filteredIB);

        return results;
    }

    /**
     * Check whether to retrieve only calculated links or content items that are NOT calculated.
     *
     */
    private boolean returnContentNotCalculated() throws WTException {
        // The preference is resolved for the organization container of the session principal, so
        // the result can differ between users of different organizations.
        boolean returnContentNotCalculated = false;

        WTPrincipal principal = SessionHelper.manager.getPrincipal();
        OrgContainer orgContainer = WTContainerHelper.service.getOrgContainer(principal.getOrganization());
        returnContentNotCalculated    = ((Boolean) PreferenceHelper.service.getValue(DRAWING_COLLECT_CONTENT_NOT_CALCULATED,
                "WINDCHILL",
                orgContainer)).booleanValue();

        return returnContentNotCalculated;
    }

}
