/*
 * Navigates build relationships between a seed class and an other-side class by merging three
 * sub-navigations: build rules, build histories and build associated objects. The Handler builds
 * one handler for each, feeds it the seeds and concatenates the rows, then trims them to the
 * latest other-side objects per version or per master. When ignoreBuildHistoryForLatest is set,
 * SeedSort splits the seeds so that latest ones reach only the build-rule handler and the rest
 * reach only the history and association handlers. NoBuildRuleExpression is added to the history
 * and association queries so that, for latest objects, rows whose link is backed by a matching
 * EPMBuildRule are left out.
 */
package wt.epm.navigator.relationship;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.build.EPMBuildRule;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.ExtendedAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.Filters;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.configuration.resultfilter.LatestPerMaster;
import wt.epm.navigator.configuration.resultfilter.LatestPerVersion;
import wt.epm.navigator.filter.AbstractExpression;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.navigator.seedsource.ModelItemSeeds;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.vc.wip.Workable;

public class BuildLinks extends Relationship
{
    /**
     * The two mask filters test separate bits of the link's buildType, so one link can match both
     * the structure and the attributes filter at once.
     */
    public static final Filter BUILDS_STRUCTURE = Filters.bitAND( ClassAlias.LINK, "buildType", 1 );
    public static final Filter BUILDS_ATTRIBUTES = Filters.bitAND( ClassAlias.LINK, "buildType", 2 );
    /**
     * Combines the attributes filter with the negated structure filter, so a link passes only if
     * it matches the first and fails the second.
     */
    public static final Filter BUILDS_ATTRIBUTES_ONLY = new Filter( BUILDS_ATTRIBUTES, Filter.Condition.AND, Filter.negate( BUILDS_STRUCTURE ) );

    /**
     * Uses equality rather than a bit mask, so only a buildType of exactly 4 matches, whatever
     * other bits the mask filters test.
     */
    public static final Filter REPRESENTATION_ONLY = new Filter( ClassAlias.LINK, "buildType", Filter.Condition.EQUAL,
                                                                 Integer.valueOf( 4 ) );

    public static final ClassAlias MODEL_ITEM = createPrivateAlias( "MODEL_ITEM", "MI" );
    /**
     * Alias for the master of the MODEL_ITEM alias, built by extending that alias with the MASTER
     * extension.
     */
    public static final ClassAlias MODEL_ITEM_MASTER = new ExtendedAlias( MODEL_ITEM, ExtendedAlias.Extension.MASTER );

    public BuildLinks( Class<? extends Persistable> seedClass )
    {
        // Derives the other-side class from the seed class through BuildRules, so callers need
        // give only the seed type.
        this( seedClass, BuildRules.getOtherSideClass( seedClass ) );
    }

    public BuildLinks( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass )
    {
        super( seedClass, otherSideClass );
    }

    protected BuildLinks( BuildLinks relationship )
    {
        super( relationship );

        // Each option field must be copied here, or duplicate() would return a copy with the
        // defaults instead of the configured values.
        this.navigateViaModelItems = relationship.navigateViaModelItems;
        this.returnLatestPerVersion = relationship.returnLatestPerVersion;
        this.ignoreBuildHistoryForLatest = relationship.ignoreBuildHistoryForLatest;
    }

    @Override
    public BuildLinks duplicate()
    {
        return new BuildLinks( this );
    }

    /**
     * Passed to the Handler and from there set on all three sub-relationships, so they navigate
     * the same way.
     */
    private boolean navigateViaModelItems = false;

    public void setNavigateViaModelItems( boolean navigateViaModelItems )
    {
        this.navigateViaModelItems = navigateViaModelItems;
    }

    public boolean isNavigateViaModelItems()
    {
        return navigateViaModelItems;
    }

    /**
     * Defaults to true; filterResults uses it to choose LatestPerVersion over LatestPerMaster when
     * trimming other-side rows.
     */
    private boolean returnLatestPerVersion = true;

    public void setReturnLatestPerVersion( boolean returnLatestPerVersion )
    {
        this.returnLatestPerVersion = returnLatestPerVersion;
    }

    public boolean isReturnLatestPerVersion()
    {
        return returnLatestPerVersion;
    }

    /**
     * When true, Handler.process splits the seeds into latest and non-latest and sends each group
     * to different sub-handlers instead of sending all seeds to all three.
     */
    private boolean ignoreBuildHistoryForLatest = false;

    public void setIgnoreBuildHistoryForLatest( boolean ignoreBuildHistoryForLatest )
    {
        this.ignoreBuildHistoryForLatest = ignoreBuildHistoryForLatest;
    }

    public boolean isIgnoreBuildHistoryForLatest()
    {
        return ignoreBuildHistoryForLatest;
    }

    @Override
    public RelationshipHandler constructHandler( Selector selector ) throws WTException
    {
        // Only navigateViaModelItems is passed in; the Handler reads ignoreBuildHistoryForLatest
        // from this relationship once, when it is built, so changing that flag later does not
        // affect a handler already made.
        return new Handler( this, selector, navigateViaModelItems );
    }

    @Override
    protected List<? extends Object[]> process( ExecutionContext context ) throws WTException
    {
        List<? extends Object[]> results = super.process( context );

        return results;
    }

    @Override
    protected String optionsToString()
    {
        StringBuilder builder = new StringBuilder();

        // Superclass options come first and are joined with ", " only when not empty, so the
        // result never starts with a separator.
        String options = super.optionsToString();

        if ( !options.isEmpty() )
        {
            builder.append( options ).append( ", " );
        }

        // With default values and no superclass options the result is
        // "navigateViaModelItems=false, returnLatestPerVersion=true,
        // ignoreBuildHistoryForLatest=false".
        builder.append( "navigateViaModelItems" ).append( '=' ).append( navigateViaModelItems ).append( ", " ) //
                        .append( "returnLatestPerVersion" ).append( '=' ).append( returnLatestPerVersion ).append( ", " ) //
                        .append( "ignoreBuildHistoryForLatest" ).append( '=' ).append( ignoreBuildHistoryForLatest );

        return builder.toString();
    }

    /** Only guarantees valid results with ClassAlias.OTHERSIDE is part of result set */
    public static class Handler extends AbstractRelationshipHandler
    {
        /**
         * One handler for each sub-relationship; all three are built in the constructor with the
         * same selector, so their rows can be merged into one list and read with the same column
         * indexes.
         */
        private RelationshipHandler buildRuleHandler;
        private RelationshipHandler buildHistoryHandler;
        private RelationshipHandler buildAssociatedObjectsHandler;
        /**
         * Captured from the relationship at construction time and used by process to decide
         * whether to split the seeds.
         */
        private boolean ignoreBuildHistoryForLatest;

        public Handler( BuildLinks relationship, Selector selector ) throws WTException
        {
            this( relationship, selector, false );
        }

        public Handler( BuildLinks relationship, Selector selector, boolean navigateViaModelItems ) throws WTException
        {
            // Each sub-relationship receives the same navigation flag, configuration and filters
            // as this relationship, so the three queries differ only in the links they read and in
            // the extra filter below.
            super( relationship, selector );

            Class<? extends Persistable> seedClass = relationship.getSeedClass();
            Class<? extends Persistable> otherSideClass = relationship.getOtherSideClass();
            ignoreBuildHistoryForLatest = relationship.isIgnoreBuildHistoryForLatest();

            BuildRules buildRules = new BuildRules( seedClass, otherSideClass );
            buildRules.setNavigateViaModelItems( navigateViaModelItems );
            buildRules.setConfiguration( relationship.getConfiguration() );
            buildRules.filterBy( relationship.getFilters() );

            buildRuleHandler = buildRules.constructHandler( selector );

            BuildHistories buildHistories = new BuildHistories( seedClass, otherSideClass );
            buildHistories.setNavigateViaModelItems( navigateViaModelItems );
            buildHistories.setConfiguration( relationship.getConfiguration() );
            // The no-build-rule filter is added before the caller's filters; it drops history rows
            // for latest objects when a matching build rule exists, so the same link is not also
            // returned by the build-rule handler.
            buildHistories.filterBy( new Filter( new NoBuildRuleExpression( seedClass, otherSideClass ) ) );
            buildHistories.filterBy( relationship.getFilters() );

            buildHistoryHandler = buildHistories.constructHandler( selector );

            BuildAssociatedObjects buildAssociations = new BuildAssociatedObjects( seedClass, otherSideClass );
            buildAssociations.setNavigateViaModelItems( navigateViaModelItems );
            buildAssociations.setConfiguration( relationship.getConfiguration() );
            // Same exclusion as for build histories, applied to build associations.
            buildAssociations.filterBy( new Filter( new NoBuildRuleExpression( seedClass, otherSideClass ) ) );
            buildAssociations.filterBy( relationship.getFilters() );

            buildAssociatedObjectsHandler = buildAssociations.constructHandler( selector );
        }

        @Override
        public <T extends ResultCollector> T process( SeedSource seeds, T results ) throws WTException
        {
            List<Object[]> buildRuleRows = new ArrayList<>();
            List<Object[]> buildHistoryRows = new ArrayList<>();
            List<Object[]> buildAssociationRows = new ArrayList<>();

            // Either branch fills the same three row lists, so the merging and filtering below do
            // not depend on which branch ran.
            if ( ignoreBuildHistoryForLatest )
            {
                // latest seeds only use build rules, non-latest seeds only use build history and associations
                SeedSort sorting = SeedSort.newSeedSort( seeds );
                // For ModelItemSeeds the split comes from the seed source itself; otherwise
                // SeedSort computes it from each object's iteration and sandbox state.
                WTSet latestSeeds = sorting.getSeeds( SeedType.LATEST );
                WTSet nonLatestSeeds = sorting.getSeeds( SeedType.NON_LATEST );

                logger.trace( "Latest seeds: %1$s", latestSeeds );
                logger.trace( "Non-Latest seeds: %1$s", nonLatestSeeds );

                // An empty group skips its handlers, so no query runs for it and the matching row
                // lists stay empty.
                if ( !latestSeeds.isEmpty() )
                {
                    buildRuleHandler.process( new wt.epm.navigator.seedsource.Seeds( latestSeeds ), NavigatorUtils.asCollector( buildRuleRows ) );
                }

                if ( !nonLatestSeeds.isEmpty() )
                {
                    // Non-latest seeds are wrapped in one new Seeds source for each handler; both
                    // handlers get the same set.
                    buildHistoryHandler.process( new wt.epm.navigator.seedsource.Seeds( nonLatestSeeds ), NavigatorUtils.asCollector( buildHistoryRows ) );
                    buildAssociatedObjectsHandler.process( new wt.epm.navigator.seedsource.Seeds( nonLatestSeeds ), NavigatorUtils.asCollector( buildAssociationRows ) );
                }
            }
            else
            {
                // Without the split every handler sees every seed, and NoBuildRuleExpression alone
                // keeps the history and association results from overlapping the build-rule
                // results for latest objects.
                buildRuleHandler.process( seeds, NavigatorUtils.asCollector( buildRuleRows ) );
                buildHistoryHandler.process( seeds, NavigatorUtils.asCollector( buildHistoryRows ) );
                buildAssociatedObjectsHandler.process( seeds, NavigatorUtils.asCollector( buildAssociationRows ) );
            }

            logger.trace( "Before Filtering - build rule rows: %1$s", buildRuleRows );
            logger.trace( "Before Filtering - build history rows: %1$s", buildHistoryRows );
            logger.trace( "Before Filtering - build association rows: %1$s", buildAssociationRows );

            // Rows are concatenated in a fixed order, build rules first, then histories, then
            // associations, into a list sized for all three.
            List<Object[]> allRows = new ArrayList<>( buildRuleRows.size() + buildHistoryRows.size() + buildAssociationRows.size() );
            allRows.addAll( buildRuleRows );
            allRows.addAll( buildHistoryRows );
            allRows.addAll( buildAssociationRows );

            // keep only the latest other side objects, per version or per master

            Class<? extends Persistable> otherSideClass = getRelationship().getOtherSideClass();
            Selector selector = getSelector();
            List<Object[]> filteredRows = allRows;

            // Trimming needs the other-side column, so it runs only when OTHERSIDE is selected and
            // the other side is a document or part class; in every other case all merged rows are
            // returned unfiltered.
            if ( selector.isSelected( ClassAlias.OTHERSIDE ) && ( BuildRules.isEPMDocument( otherSideClass ) || BuildRules.isWTPart( otherSideClass ) ) )
            {
                BuildLinks relationship = (BuildLinks) getRelationship();
                // Read from the relationship at process time, unlike ignoreBuildHistoryForLatest,
                // which the handler copied at construction.
                boolean returnLatestPerVersion = relationship.isReturnLatestPerVersion();

                int otherSideIndex = selector.getIndexOf( ClassAlias.OTHERSIDE );
                // The seed column is looked up with searchFor, whereas the other-side column uses
                // getIndexOf, which is only reached after isSelected has confirmed OTHERSIDE.
                int seedIndex = selector.searchFor( ClassAlias.SEED );

                filteredRows = filterResults( allRows, otherSideIndex, seedIndex, returnLatestPerVersion );
            }

            // Rows are added to the caller's collector, and that same collector is returned.
            for ( Object[] row : filteredRows )
            {
                results.addRow( row );
            }

            return results;
        }
    }

    private static List<Object[]> filterResults( List<Object[]> results, int otherSideIndex, int seedIndex, boolean returnLatestPerVersion ) throws WTException
    {
        // For example, with returnLatestPerVersion left at its default true, rows are passed to
        // LatestPerVersion; setting it to false routes them to LatestPerMaster with the same
        // column indexes.
        return returnLatestPerVersion ? LatestPerVersion.filter( results, otherSideIndex, seedIndex ) : LatestPerMaster.filter( results, otherSideIndex, seedIndex );
    }

    /**
     * Filter expression that writes a query condition: keep a row if the checked object is not the
     * latest iteration, or if it is the latest and no EPMBuildRule matches the row's branch, the
     * link's buildRuleID and the model item master.
     */
    protected static class NoBuildRuleExpression extends AbstractExpression
    {
        private static final String LATEST = "iterationInfo.latest";
        private static final String BRANCH_ID = "iterationInfo.branchId";
        private static final String MODEL_ITEM_MASTER_ID = "masterReference.key.id";

        /**
         * Set by the constructor but overwritten by build(NavigatorQuery) from the query's
         * classes; resolveAttributes, duplicate and toString use whatever values are present when
         * they run.
         */
        private Class<? extends Persistable> seedClass;
        private Class<? extends Persistable> otherSideClass;

        public NoBuildRuleExpression( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass )
        {
            this.seedClass = seedClass;
            this.otherSideClass = otherSideClass;
        }

        @Override
        public void build( BuildContext context, @SuppressWarnings( "unused" ) StringBuilder builder ) throws WTException
        {
            // Only the NavigatorQuery form of build is supported; using this expression in a
            // BuildContext always throws.
            throw new UnsupportedOperationException( "Build for context is not supported for " + NoBuildRuleExpression.class.getSimpleName() + " class" );
        }

        @Override
        public void build( NavigatorQuery query, StringBuilder builder ) throws WTException
        {
            // The classes are taken from the query's SEED and OTHERSIDE from-clauses, so the
            // branch chosen below follows the actual query rather than the constructor arguments.
            seedClass = query.getFromClass( ClassAlias.SEED ).getObjectClass();
            otherSideClass = query.getFromClass( ClassAlias.OTHERSIDE ).getObjectClass();

            // With a model-item seed the latest test and branch id come from the other side, and
            // the build rule's master must equal the seed's master.
            if ( BuildRules.isModelItem( seedClass ) )
            {
                AttributeAlias otherSide_latest = new AttributeAlias( ClassAlias.OTHERSIDE, LATEST );
                {
                    // Builds "(L = false OR (L = true AND NOT EXISTS (...)))", where L is the
                    // latest column; the closing parentheses below must stay matched with the two
                    // opened here.
                    builder.append( "(" ).append( otherSide_latest.build( query ) ).append( " = false" );
                    builder.append( " OR (" ).append( otherSide_latest.build( query ) ).append( " = true" );
                    {
                        builder.append( " AND" );

                        AttributeAlias otherSide_branchID = new AttributeAlias( ClassAlias.OTHERSIDE, BRANCH_ID );
                        AttributeAlias link_buildRuleID = new AttributeAlias( ClassAlias.LINK, "buildRuleID" );
                        AttributeAlias seed_masterID = new AttributeAlias( ClassAlias.SEED, MODEL_ITEM_MASTER_ID );

                        // NOT EXISTS ( SELECT 1 FROM EPMBuildRule br WHERE
                        // br.roleBObjectRef.key.branchId = EPMDocument_OTHERSIDE.iterationInfo.branchId AND
                        // br.uniqueID = BuildGlobals_LINK.buildRuleID AND
                        // br.modelItemMasterReference.key.id = EPMDocument_SEED.masterReference.key.id )
                        builder.append( " NOT EXISTS " ).append( "( SELECT 1" ).append( " FROM " ).append( EPMBuildRule.class.getName() ).append( " br" ) //
                                        .append( " WHERE" ).append( " br." ).append( "roleBObjectRef.key.branchId" ).append( " = " ).append( otherSide_branchID.build( query ) ).append( " AND" ) //
                                        .append( " br." ).append( "uniqueID" ).append( " = " ).append( link_buildRuleID.build( query ) ).append( " AND" ) //
                                        .append( " br." ).append( "modelItemMasterReference.key.id" ).append( " = " ).append( seed_masterID.build( query ) ) //
                                        .append( ")" );
                    }
                    // Closes the "OR (" group.
                    builder.append( ")" );
                }
                // Closes the outermost group opened with the first "(".
                builder.append( ")" );
            }
            else
            {
                // Otherwise the seed supplies the latest test and the branch id, and the other
                // side supplies the model item master.
                AttributeAlias seed_latest = new AttributeAlias( ClassAlias.SEED, LATEST );
                {
                    builder.append( "(" ).append( seed_latest.build( query ) ).append( " = false" );
                    builder.append( " OR (" ).append( seed_latest.build( query ) ).append( " = true" );
                    {
                        builder.append( " AND" );

                        AttributeAlias seed_branchId = new AttributeAlias( ClassAlias.SEED, BRANCH_ID );

                        // The build-rule role that holds the seed's branch depends on the seed
                        // type: roleA when the seed is an EPM document, otherwise roleB.
                        String branchIdAttribute = BuildRules.isEPMDocument( seedClass ) ? "roleAObjectRef.key.branchId" : "roleBObjectRef.key.branchId";

                        AttributeAlias link_buildRuleID = new AttributeAlias( ClassAlias.LINK, "buildRuleID" );
                        AttributeAlias other_side_masterID = new AttributeAlias( ClassAlias.OTHERSIDE, MODEL_ITEM_MASTER_ID );

                        // NOT EXISTS ( SELECT 1 FROM EPMBuildRule br WHERE
                        // br.roleBObjectRef.key.branchId = WTPart_SEED.iterationInfo.branchId AND
                        // br.uniqueID = BuildGlobals_LINK.buildRuleID AND
                        // br.modelItemMasterReference.key.id = EPMDocument_OTHERSIDE.masterReference.key.id )
                        builder.append( " NOT EXISTS " ).append( "( SELECT 1" ).append( " FROM " ).append( EPMBuildRule.class.getName() ).append( " br" ) //
                                        .append( " WHERE" ).append( " br." ).append( branchIdAttribute ).append( " = " ).append( seed_branchId.build( query ) ).append( " AND" ) //
                                        .append( " br." ).append( "uniqueID" ).append( " = " ).append( link_buildRuleID.build( query ) ).append( " AND" ) //
                                        .append( " br." ).append( "modelItemMasterReference.key.id" ).append( " = " ).append( BuildRules.isModelItem( otherSideClass ) ? other_side_masterID.build( query ) : "0" ) //
                                        .append( ")" );
                    }
                    builder.append( ")" );
                }
                builder.append( ")" );
            }
        }

        @Override
        public void negate()
        {
            // Always throws, so this expression cannot be wrapped with Filter.negate.
            throw new UnsupportedOperationException( "Negate is not supported for " + NoBuildRuleExpression.class.getSimpleName() + " class" );
        }

        @Override
        public void resolveAttributes( NavigatorQuery query ) throws WTException
        {
            // Registers the same attributes that build reads, with the same branching, so the
            // query can resolve them before the condition is written.
            if ( BuildRules.isModelItem( seedClass ) )
            {
                query.resolveAttribute( new AttributeAlias( ClassAlias.OTHERSIDE, LATEST ) );
                query.resolveAttribute( new AttributeAlias( ClassAlias.OTHERSIDE, BRANCH_ID ) );

                query.resolveAttribute( new AttributeAlias( ClassAlias.SEED, MODEL_ITEM_MASTER_ID ) );
            }
            else
            {
                query.resolveAttribute( new AttributeAlias( ClassAlias.SEED, LATEST ) );
                query.resolveAttribute( new AttributeAlias( ClassAlias.SEED, BRANCH_ID ) );

                // The other side's master id is registered only when build will reference it;
                // otherwise build writes the literal 0.
                if ( BuildRules.isModelItem( otherSideClass ) )
                {
                    query.resolveAttribute( new AttributeAlias( ClassAlias.OTHERSIDE, MODEL_ITEM_MASTER_ID ) );
                }
            }
        }

        @Override
        public Set<AttributeAlias> getAttributeAliases()
        {
            // Returns a new empty set on every call; this expression's attributes are registered
            // through resolveAttributes instead.
            return new HashSet<>();
        }

        @Override
        public NoBuildRuleExpression duplicate()
        {
            // Copies the current class fields, which after build reflect the query's classes
            // rather than the original constructor arguments.
            return new NoBuildRuleExpression( seedClass, otherSideClass );
        }

        @Override
        public String toString()
        {
            // Writes the same condition shape as build, but with the alias names in place of
            // query-resolved columns, for readable output.
            StringBuilder builder = new StringBuilder();

            if ( BuildRules.isModelItem( seedClass ) )
            {
                String other_side = ClassAlias.OTHERSIDE.toString();

                {
                    builder.append( "(" ).append( other_side ).append( '.' ).append( LATEST ).append( " = false" );
                    builder.append( " OR (" ).append( other_side ).append( '.' ).append( LATEST ).append( " = true" );
                    {
                        builder.append( " AND" );

                        String linkID = ClassAlias.LINK.toString() + '.' + "buildRuleID";

                        String seedMasterID = ClassAlias.SEED.toString() + '.' + MODEL_ITEM_MASTER_ID;

                        // NOT EXISTS ( SELECT 1 FROM EPMBuildRule br WHERE
                        // br.roleBObjectRef.key.branchId = OTHERSIDE.iterationInfo.branchId AND
                        // br.uniqueID = BuildGlobals_LINK.buildRuleID AND
                        // br.modelItemMasterReference.key.id = EPMDocument_SEED.masterReference.key.id )
                        builder.append( " NOT EXISTS " ).append( "( SELECT 1" ).append( " FROM " ).append( EPMBuildRule.class.getName() ).append( " br" ) //
                                        .append( " WHERE" ).append( " br." ).append( "roleBObjectRef.key.branchId" ).append( " = " ).append( other_side ).append( '.' ).append( BRANCH_ID ).append( " AND" ) //
                                        .append( " br." ).append( "uniqueID" ).append( " = " ).append( linkID ).append( " AND" ) //
                                        .append( " br." ).append( "modelItemMasterReference.key.id" ).append( " = " ).append( seedMasterID ) //
                                        .append( ")" );
                    }
                    builder.append( ")" );
                }
                builder.append( ")" );
            }
            else
            {
                String seed = ClassAlias.SEED.toString();

                {
                    builder.append( "(" ).append( seed ).append( '.' ).append( LATEST ).append( " = false" );
                    builder.append( " OR (" ).append( seed ).append( '.' ).append( LATEST ).append( " = true" );
                    {
                        builder.append( " AND" );

                        // Chooses the role column by testing for a WTPart seed (roleB) and falls
                        // back to roleA.
                        String branchIdAttribute = BuildRules.isWTPart( seedClass ) ? "roleBObjectRef.key.branchId" : "roleAObjectRef.key.branchId";

                        String linkID = new StringBuilder().append( ClassAlias.LINK.toString() ).append( '.' ).append( "buildRuleID" ).toString();

                        // Assembles the same path as MODEL_ITEM_MASTER_ID,
                        // "masterReference.key.id", on the other-side alias.
                        String otherSideMasterID = new StringBuilder().append( ClassAlias.OTHERSIDE.toString() ).append( '.' ).append( "masterReference" )
                                        .append( '.' ).append( "key.id" ).toString();

                        // NOT EXISTS ( SELECT 1 FROM EPMBuildRule br WHERE
                        // br.roleBObjectRef.key.branchId = EPMDocument_SEED.iterationInfo.branchId AND
                        // br.uniqueID = BuildGlobals_LINK.buildRuleID AND
                        // br.modelItemMasterReference.key.id = WTPart_OTHERSIDE.masterReference.key.id )
                        builder.append( " NOT EXISTS " ).append( "( SELECT 1" ).append( " FROM " ).append( EPMBuildRule.class.getName() ).append( " br" ) //
                                        .append( " WHERE" ).append( " br." ).append( branchIdAttribute ).append( " = " ).append( seed ).append( '.' ).append( BRANCH_ID ).append( " AND" ) //
                                        .append( " br." ).append( "uniqueID" ).append( " = " ).append( linkID ).append( " AND" ) //
                                        .append( " br." ).append( "modelItemMasterReference.key.id" ).append( " = " )
                                        .append( BuildRules.isModelItem( otherSideClass ) ? otherSideMasterID : "0" ) //
                                        .append( ")" );
                    }
                    builder.append( ")" );
                }
                builder.append( ")" );
            }

            return builder.toString();
        }
    }

    private static enum SeedType
    {
        /**
         * The two groups SeedSort splits the seeds into.
         */
        LATEST, NON_LATEST
    }

    private static class SeedSort
    {
        /**
         * Holds one set per SeedType; the constructors fill both entries so getSeeds can read
         * either.
         */
        private Map<SeedType, WTSet> typeToSeeds = new EnumMap<>( SeedType.class );

        public static SeedSort newSeedSort( SeedSource seeds ) throws WTException
        {
            // ModelItemSeeds already carries its own latest and non-latest split; any other source
            // is split object by object.
            return seeds instanceof ModelItemSeeds ? new SeedSort( (ModelItemSeeds) seeds ) : new SeedSort( seeds.getSeeds() );
        }

        private SeedSort( ModelItemSeeds seeds )
        {
            // Each local SeedType is mapped to the same-named type of ModelItemSeeds.
            typeToSeeds.put( SeedType.LATEST, seeds.getSeeds( wt.epm.navigator.seedsource.ModelItemSeeds.SeedType.LATEST ) );
            typeToSeeds.put( SeedType.NON_LATEST, seeds.getSeeds( wt.epm.navigator.seedsource.ModelItemSeeds.SeedType.NON_LATEST ) );
        }

        private SeedSort( WTCollection seeds ) throws WTException
        {
            // Both groups are created empty first, so a seed collection with no objects still
            // yields two empty sets rather than missing entries.
            for ( SeedType type : SeedType.values() )
            {
                typeToSeeds.put( type, new WTHashSet() );
            }

            Iterator<Persistable> iterator = seeds.persistableIterator();

            while ( iterator.hasNext() )
            {
                Object object = iterator.next();

                // Objects that are not Workable have no iteration state to test, so they are put
                // in both groups and reach all three handlers when the split is in use.
                if ( !( object instanceof Workable ) )
                {
                    typeToSeeds.get( SeedType.LATEST ).add( object );
                    typeToSeeds.get( SeedType.NON_LATEST ).add( object );
                }
                else
                {
                    Workable workable = (Workable) object;

                    // Latest means latest iteration and neither terminal nor abandoned in a
                    // sandbox; for example, a latest iteration that is sandbox-terminal goes to
                    // NON_LATEST.
                    if ( workable.isLatestIteration() && !SandboxHelper.isObjectTerminal( workable ) && !SandboxHelper.isObjectAbandoned( workable ) )
                    {
                        typeToSeeds.get( SeedType.LATEST ).add( workable );
                    }
                    else
                    {
                        typeToSeeds.get( SeedType.NON_LATEST ).add( workable );
                    }
                }
            }
        }

        /**
         * Returns a new set holding the union of the requested groups; called with no types it
         * returns an empty set.
         */
        public WTSet getSeeds( SeedType... types )
        {
            WTSet set = new WTHashSet();

            for ( SeedType type : types )
            {
                set.addAll( typeToSeeds.get( type ) );
            }

            return set;
        }

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();

            for ( SeedType type : SeedType.values() )
            {
                // Produces, for example, " LATEST: ... NON_LATEST: ..." with each group formatted
                // by EPMLogHelper.
                builder.append( ' ' ).append( type ).append( ": " ).append( EPMLogHelper.toString( typeToSeeds.get( type ) ) );
            }

            return builder.toString();
        }
    }

    /**
     * Shared by all Handler instances; its trace calls take positional %1$s placeholders.
     */
    private static final EPMLogger logger = EPMLogger.getLogger( BuildLinks.class );
}
