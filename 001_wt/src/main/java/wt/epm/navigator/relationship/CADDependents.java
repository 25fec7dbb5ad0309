/*
 * Finds the CAD documents an EPMDocument depends on, doing the work through a Handler rather than
 * through process(). The options set on the relationship are read when constructHandler builds a
 * Handler. The Handler wraps a MemberLinks relationship and two reference-link relationships, one
 * ending at EPMDocument and one at WTDocument. It passes one result collector through each of them
 * in turn. When a stop option is on, the Handler first replaces the relationship's configuration
 * with one that also holds the matching navigation filter.
 */
package wt.epm.navigator.relationship;

import java.util.ArrayList;
import java.util.List;

import wt.doc.WTDocument;
import wt.epm.EPMDocument;
import wt.epm.filter.InstrumentedAssemblyFilter;
import wt.epm.filter.StopIfSimplifiedFilter;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Configuration;
import wt.epm.navigator.Connector;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.Filter;
import wt.epm.navigator.NavigationOption;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.structure.EPMReferenceLink;
import wt.filter.NavigationFilter2;
import wt.util.WTException;
import wt.util.WTProperties;

public class CADDependents extends Relationship {

    /** flag to require Required members only **/
    private boolean requiredOnly = false;

    /** flag to skip WTDocuments **/
    private boolean ignoreWTDocs = false;

    /** flag to ignore dummy references **/
    private boolean ignoreDummies = false;

    /** Stop navigation at the simplified representation **/
    private boolean stopIfSimplifiedRep  = false;

    /** Stop navigation at the instrumented assembly */
    private boolean stopIfInstrumentedAssembly = false;

    private NavigateAnnotationMode navigateAnnotationMode = NavigateAnnotationMode.DEFAULT;

    /**
     * Read once when the class loads; while it is false, stopIfInstrumentedAssembly can never
     * become true, whatever callers pass.
     */
    private static boolean INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = false;
    static {
        // Any failure while reading local properties, including an unchecked one, leaves the
        // feature off instead of stopping class loading.
        try {
            INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = WTProperties.getLocalProperties()
                    .getProperty("wt.epm.navigator.InstrumentedAssemblySupport", false);
        } catch (Throwable e) {
            e.printStackTrace();
            INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT = false;
        }
    }

    /**
     * Creates a CADDependents relationship using the given configuration.
     *
     */
    public CADDependents(Configuration configuration) {
        // Both ends are EPMDocument; WTDocument targets are added only inside the Handler.
        super(EPMDocument.class, EPMDocument.class);
        setConfiguration(configuration);
    }

    /**
     * Copy Constructor
     */
    protected CADDependents(CADDependents other) {
        // super(other) copies the shared state such as configuration and filters; the lines below
        // copy only the options this class adds.
        super(other);

        // Copy all options parameters from other
        this.requiredOnly  = other.requiredOnly;
        this.ignoreWTDocs  = other.ignoreWTDocs;
        this.ignoreDummies = other.ignoreDummies;
        this.stopIfSimplifiedRep = other.stopIfSimplifiedRep;
        // Re-checks the property gate, so a copy keeps the option only when the feature is on in
        // this process.
        this.stopIfInstrumentedAssembly = other.stopIfInstrumentedAssembly && INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
        this.navigateAnnotationMode = other.navigateAnnotationMode;
    }

    /**
     * Create a duplicate of this <code>CADDependents</code> relationship.
     * The duplicate will be functionally equivalent to
     * <code>this</code>, but will be an independent object.
     *
     */
    public CADDependents duplicate(){
        return new CADDependents(this);
    }

    //
    // Option definitions
    //

    /**
     * Only grab required references
     * @param requiredOnly flag to require members to be required.
     */
    public void requiredOnly(boolean requiredOnly) {
        this.requiredOnly = requiredOnly;
    }

    /**
     * Determine if WTDocuments should be discarded.
     * @param ignoreWTDocs <code>true</code> if WTDocuments should be discarded.
     */
    public void ignoreWTDocs(boolean ignoreWTDocs) {
        this.ignoreWTDocs = ignoreWTDocs;
    }

    /**
     * Turn off dummy reference resolution
     * @param ignoreDummies set to true to turn off dummy resolution
     */
    public void ignoreDummies(boolean ignoreDummies) {
        this.ignoreDummies = ignoreDummies;
    }


    /**
     * Set/Reset the filter to stop where the simplified representation is found in the navigation
     */

    public void StopIfSimplifiedRep(boolean stopIfSimplifiedRep) {
        this.stopIfSimplifiedRep = stopIfSimplifiedRep;
    }

    /**
     * Set the filter to stop the navigation at the instrumented assembly.
     *
     * @param stop <code>true</code> will stop the navigation at instrumented assembly
     */
    public void stopIfInstrumentedAssembly(boolean stop) {
        // Example: with the property unset, stopIfInstrumentedAssembly(true) stores false and the
        // Handler adds no InstrumentedAssemblyFilter.
        this.stopIfInstrumentedAssembly = stop && INSTRUMENTED_ASSEMBLY_FILTERING_SUPPORT;
    }
    /**
     * Add in the drawings relationship with the passed configuration
     *
     * @param configuration configuration for the CADDrawing Relationship
     */
    public void includeDrawings(Configuration configuration)
    throws WTException {
        // Registered once on each connector under the same name, each with its own CADDrawing, so
        // drawings are found for both the seed and the dependent side.
        include("drawings", Connector.OTHERSIDE, new Relationship[]{new CADDrawing(configuration)});
        include("drawings", Connector.SEED, new Relationship[]{new CADDrawing(configuration)});
    }

    public void includeInstances() {
        include("instances", Connector.OTHERSIDE, new Relationship[]{ new Instances() });
        include("instances", Connector.SEED, new Relationship[]{ new Instances() });
    }

    public void includeGenerics() {
        include("generics", Connector.OTHERSIDE, new Relationship[]{ new Generics() });
        include("generics", Connector.SEED, new Relationship[]{ new Generics() });
    }

    public void setNavigateAnnotationMode(NavigateAnnotationMode navigateAnnotationMode) {
        this.navigateAnnotationMode = navigateAnnotationMode;
    }

    @Override
    public RelationshipHandler constructHandler(Selector selector) throws WTException {
        return new Handler(this, selector);
    }

    protected List<? extends Object[]> process(ExecutionContext context)
    throws WTException {
        // Navigation runs only through the Handler returned by constructHandler, so reaching this
        // method means the caller bypassed that path.
        throw new UnsupportedOperationException("ERROR: CADDependents.process() should no longer be called");
    }

    @Override
    public boolean isSupported(NavigationOption option) {
        // Only these two options are reported as supported; every other option gets false.
        return (    NavigationOption.PATHS.equals(option)
                ||  NavigationOption.PARTIAL_ESR_MEMBERS.equals(option) );
    }

    @Override
    protected String optionsToString() {
        StringBuilder result = new StringBuilder();
        String superOpts = super.optionsToString();
        // The separator is added only when the superclass reported options, so the string never
        // starts with ", ".
        if (!superOpts.isEmpty())
            result.append(superOpts).append(", ");
        result.append("required=").append(requiredOnly)
              .append(", mode=").append(navigateAnnotationMode)
              .append(", stopIfSimplifiedRep=").append(stopIfSimplifiedRep)
              .append(", ignoreDummies=").append(ignoreDummies)
              .append(", ignoreWTDocs=").append(ignoreWTDocs)
              .append(", stopIfInstrumentedAssembly=").append(stopIfInstrumentedAssembly);
        return result.toString();
    }

    public static class Handler implements RelationshipHandler {
        private MemberLinks memberLinks;
        private LinkRelationship refEPMDocs;
        private RelationshipHandler memberLinksHandler;
        private RelationshipHandler refEPMDocsHandler;
        private RelationshipHandler refWTDocsHandler;
        private CADDependents relationship;

        public Handler(CADDependents relationship, Selector selector) throws WTException {
            this.relationship = relationship;

            Configuration config = relationship.getConfiguration();
            // The returned list is empty when neither stop option is set, and then the
            // configuration is used as it is.
            List<NavigationFilter2> filters = constructFilters(relationship.stopIfSimplifiedRep, relationship.stopIfInstrumentedAssembly);
            if (!filters.isEmpty()) {
                // This replaces the configuration on the relationship itself, so the Handler
                // re-reads it on the next line to pass the version with the added filters on to
                // every link relationship below.
                addNavigationFilters(config, filters);
                config = relationship.getConfiguration();
            }

            // Member links are built from the configuration that may carry the stop filters, so
            // navigation through members also halts at a simplified representation or instrumented
            // assembly.
            memberLinks = new MemberLinks(config, relationship.requiredOnly,
                    relationship.navigateAnnotationMode);
            memberLinksHandler = memberLinks.constructHandler(selector);

            // Keeps only links whose required attribute is true; applied only when requiredOnly is
            // set.
            Filter requiredFilter = new Filter(ClassAlias.LINK, "required", true);
            // Keeps a link when its referenceType is null or is anything other than "INTERNAL", so
            // only INTERNAL references are dropped when ignoreDummies is set.
            Filter dummyFilter =
                new Filter(
                        new Filter(
                                ClassAlias.LINK,
                                "referenceType",
                                Filter.NullComparison.IS_NULL),
                        Filter.LogicalCondition.OR, new Filter(
                                ClassAlias.LINK,
                                "referenceType",
                                Filter.Comparison.NOT_EQUAL,
                                "INTERNAL"
                        ));

            // Index 0 follows reference links to EPMDocuments and index 1 to WTDocuments; both
            // read the link from role A and get the same configuration and optional filters.
            LinkRelationship[] refEPMLinks = new LinkRelationship[2];
            Class<?>[] refClasses = new Class<?>[] { EPMDocument.class, WTDocument.class };
            for (int ii = 0; ii < refEPMLinks.length; ++ii) {
                refEPMLinks[ii] = new LinkRelationship(EPMDocument.class, refClasses[ii],
                        LinkRelationship.Role.A, EPMReferenceLink.class);
                refEPMLinks[ii].setConfiguration(config);
                if (relationship.requiredOnly) {
                    refEPMLinks[ii].filterBy(requiredFilter);
                }
                if (relationship.ignoreDummies) {
                    refEPMLinks[ii].filterBy(dummyFilter);
                }
            }

            refEPMDocs = refEPMLinks[0];
            refEPMDocsHandler = refEPMDocs.constructHandler(selector);
            // When WTDocuments are ignored, the index 1 relationship is built but gets no handler,
            // and process skips it because this field stays null.
            if (!relationship.ignoreWTDocs) {
                refWTDocsHandler = refEPMLinks[1].constructHandler(selector);
            }
        }

        @Override
        public CADDependents getRelationship() { return relationship; }

        @Override
        public <T extends ResultCollector> T process(SeedSource seedSource, T results) throws WTException {
            // Member links fill the collector first; the collector each handler returns is handed
            // to the next, so all three add to one result.
            ResultCollector rc = memberLinksHandler.process(seedSource, results);
            if (refWTDocsHandler != null) {
                rc = refWTDocsHandler.process(seedSource, rc);
            }
            // The cast to T rests on each handler returning the collector it was given or one of
            // the same type.
            @SuppressWarnings("unchecked")
            T dcr = (T) refEPMDocsHandler.process(seedSource, rc);
            return dcr;
        }

        @Override
        public Selector getSelector() {
            // The member-link handler's selector stands for the whole Handler, even though three
            // handlers were built from the same selector.
            return memberLinksHandler.getSelector();
        }
        
        private void addNavigationFilters(Configuration config, List<NavigationFilter2> filters) {
            // Build a new configuration holding the existing filters and rules plus the added filters.
            Configuration newConfig = new Configuration();

            List<NavigationFilter2> existing = config.getNavigationFilters();
            // The array is sized for both lists; toArray fills the existing filters from the
            // start, and the loop writes the added ones after them. Example: 2 existing plus 1
            // added gives an array of 3, with the added filter at index 2.
            NavigationFilter2[] allfilters = existing.toArray(new NavigationFilter2[existing.size() + filters.size()]);
            int startPos = existing.size();
            for (NavigationFilter2 filter : filters) {
                allfilters[startPos++] = filter;
            }

            newConfig.addNavigationFilters(allfilters);

            // Rules are copied unchanged, so the new configuration differs from the old one only
            // in its extra navigation filters.
            Configuration.Rule[] rules = new Configuration.Rule[config.getRules().size()];
            newConfig.addRules(config.getRules().toArray(rules));

            relationship.setConfiguration(newConfig);
        }

        private List<NavigationFilter2> constructFilters(boolean useSimplified, boolean useInstrumentedAssembly) {
            List<NavigationFilter2> filters = new ArrayList<>();

            // The simplified-representation filter is added before the instrumented-assembly
            // filter whenever both options are on.
            if (useSimplified)
                filters.add(new StopIfSimplifiedFilter());

            if (useInstrumentedAssembly)
                filters.add(new InstrumentedAssemblyFilter());

            return filters;
        }
        
    }

}
