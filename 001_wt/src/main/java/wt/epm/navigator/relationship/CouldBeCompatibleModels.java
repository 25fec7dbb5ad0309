/*
 * Finds models referenced by latest seeds that are later versions of models recorded in the seeds'
 * as-stored configuration, and writes them into the caller's collector. For each configured link
 * type, Handler runs up to two queries: one for latest non-working seeds and one for working
 * seeds. The working-seed query reads the configuration of the seed's predecessor. A referenced
 * document qualifies when it is a latest iteration, shares its master with an as-stored member and
 * has a greater versionSortId than that member. Type-specific filters then narrow the result for
 * BUILD or CONTENT.
 */
package wt.epm.navigator.relationship;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.CollectionSeedSource;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.Filter;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.filter.AttributeExpression;
import wt.epm.navigator.filter.DescribedByLatestPart;
import wt.epm.navigator.filter.HasBuildRule;
import wt.epm.navigator.filter.IsLatestVersion;
import wt.epm.navigator.filter.SimpleExpression;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.JoinAttribute;
import wt.epm.navigator.query.JoinAttributes;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.workspaces.EPMAsStoredMember;
import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Returns models referenced by the seeds that could be compatible, i.e. that are a later latest
 * version of a model in the seeds' as-stored configuration. This relationship is used to check build
 * and content links, see {@link #setTypes(CalculatedLinks.Type...)}. <b>In contrast to
 * {@link CompatibleModels}, this relationship determines models for latest seeds only</b>
 *
 * Therefore 2 queries have to be executed:
 * <ol>
 *   <li>Non-working latest seeds</li>
 *   <li>Working or reserved seeds, using the as-stored configuration of their original copy</li>
 * </ol>
 */
class CouldBeCompatibleModels extends Relationship {
  /**
   * Constructs a CouldBeCompatibleModels
   */
  public CouldBeCompatibleModels() {
    super(EPMDocument.class, EPMDocument.class);
  }

  /**
   * Copy constructor
   *
   * @param src Object to copy from
   */
  protected CouldBeCompatibleModels(final CouldBeCompatibleModels src) {
    super(src);
    // Copies the set so that a duplicate and its source do not share the same mutable EnumSet.
    types = EnumSet.copyOf(src.types);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Relationship duplicate() {
    return new CouldBeCompatibleModels(this);
  }

  /**
   * Link types that are relational to the seed(s).
   *
   * @see #setTypes(CalculatedLinks.Type...)
   */
  private Set<CalculatedLinks.Type> types = EnumSet.of(CalculatedLinks.Type.BUILD);
  public void setTypes(final CalculatedLinks.Type... types) {
    // At least one type is required: EnumSet.copyOf on an empty non-EnumSet collection throws
    // IllegalArgumentException. Duplicate arguments collapse into one entry.
    this.types = EnumSet.copyOf(Arrays.asList(types));
  }
  public Set<CalculatedLinks.Type> getTypes() {
    // Callers get a read-only view, so types changes only through setTypes.
    return Collections.unmodifiableSet(types);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected RelationshipHandler constructHandler(final Selector selector) throws WTException {
    return new Handler(this, selector);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<? extends Object[]> process(final ExecutionContext ctx) throws WTException {
    return super.process(ctx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String optionsToString() {
    final StringBuilder builder = new StringBuilder();

    final String superStr = super.optionsToString();
    if (!superStr.isEmpty()) {
      builder.append(superStr).append(", ");
    }

    builder.append("types=").append(EPMLogHelper.toString(types));

    return builder.toString();
  }

  private static class Handler extends AbstractRelationshipHandler {
    /**
     * Constructs a Handler
     *
     * @param relationship Handler's relationship
     * @param selector Handler's selector
     */
    public Handler(final CouldBeCompatibleModels relationship, final Selector selector) {
      super(relationship, selector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends ResultCollector> T process(final SeedSource seedSrc, final T collector) throws WTException {
      // Seeds is classified once and reused by every per-type pass.
      final Seeds seeds = new Seeds(seedSrc.getSeeds());

      // -----------------------------------------------------------------------------------------------
      // Construction of the query depends on the relationship type. Therefore the queries will be
      // created per type.
      // -----------------------------------------------------------------------------------------------
      for (final CalculatedLinks.Type type : ((CouldBeCompatibleModels) getRelationship()).getTypes()) {
        process(seeds, type, collector);
      }

      return collector;
    }

    private <T extends ResultCollector> T process(final Seeds seeds, final CalculatedLinks.Type type, final T collector) throws WTException {
      // Unlike CompatibleModels, only latest non-working seeds are queried here; non-latest seeds
      // produce no rows.
      final WTSet normal = seeds.getSeeds(Seeds.SeedType.LATEST_NON_WORKING);
      if (!normal.isEmpty()) {
        constructQuery(type, false).execute(new CollectionSeedSource(normal), collector);
      }

      // Working seeds use their original copy's configuration through the predecessor join in
      // constructSkeletonQuery(true).
      final WTSet working = seeds.getSeeds(Seeds.SeedType.RESERVED_WORKING, Seeds.SeedType.PRIVATE_WORKING);
      if (!working.isEmpty()) {
        constructQuery(type, true).execute(new CollectionSeedSource(working), collector);
      }

      return collector;
    }

    private NavigatorQuery constructQuery(final CalculatedLinks.Type type, final boolean workingModels) throws WTException {
      final NavigatorQuery query = constructSkeletonQuery(workingModels);
      // Repeats the latest restriction on the seed inside the query itself.
      query.addFilters(new Filter(new IsLatestVersion(ClassAlias.SEED)));

      // BUILD requires a build rule on the referenced model, and CONTENT requires it to be
      // described by a latest part. Any other type adds no type-specific filter.
      if (type == CalculatedLinks.Type.BUILD) {
        query.addFilters(new Filter(new HasBuildRule(ClassAlias.OTHERSIDE)));
      }
      else if (type == CalculatedLinks.Type.CONTENT) {
        query.addFilters(new Filter(new DescribedByLatestPart(ClassAlias.OTHERSIDE)));
      }

      // Relationship filters are appended after all structural filters.
      query.addFilters((((CouldBeCompatibleModels) getRelationship())).getFilters());
      query.setSelector(getSelector());

      return query;
    }

    private NavigatorQuery constructSkeletonQuery(final boolean workingModels) throws WTException {
      final NavigatorQuery query = new NavigatorQuery();

      final FromClass seedFromClass = query.newFromClass(ClassAlias.SEED, EPMDocument.class, FromClass.Type.REQUIRED);
      final FromClass otherMetaFromClass = query.newFromClass(ClassAlias.OTHERSIDE, EPMDocument.class, FromClass.Type.REQUIRED);

      final FromClass linkFromClass = query.newFromClass(ClassAlias.LINK, EPMReferenceLink.class, FromClass.Type.REQUIRED);
      query.join(seedFromClass, linkFromClass, otherMetaFromClass);

      // The as-stored member row connects the seed's configuration to the models recorded in it.
      final FromClass asStoredCfgFromClass = query.newFromClass(createPrivateAlias("AS_STORED", "ASML"), EPMAsStoredMember.class, FromClass.Type.REQUIRED);

      if (workingModels) {
        final FromClass origFromClass = query.newFromClass(createPrivateAlias("ORIGINAL_COPY", "ORIG"), EPMDocument.class, FromClass.Type.REQUIRED);

        // The working seed's predecessor is its original copy, and that copy's configuration is
        // used.
        query.join(seedFromClass, JoinAttribute.PREDECESSOR, origFromClass, JoinAttribute.OBJECT);

        query.join(origFromClass, new JoinAttributes.Reference("asStoredConfigReference"), asStoredCfgFromClass, JoinAttribute.ROLE_A);
      }
      else {
        query.join(seedFromClass, new JoinAttributes.Reference("asStoredConfigReference"), asStoredCfgFromClass, JoinAttribute.ROLE_A);
      }

      // This alias is the document actually recorded in the configuration, which the referenced
      // model is compared against.
      final FromClass asStoredFromClass = query.newFromClass(createPrivateAlias("AS_STORED_MODEL", "ASM"), EPMDocument.class, FromClass.Type.REQUIRED);
      query.join(asStoredCfgFromClass, asStoredFromClass);

      // Same master means OTHERSIDE is another version or iteration of the stored model.
      final AttributeExpression masterEqual = new AttributeExpression(new AttributeAlias(asStoredFromClass.getAlias(), "masterReference.key.id"), Filter.Condition.EQUAL, new AttributeAlias(otherMetaFromClass.getAlias(), "masterReference.key.id"));
      query.addFilters(new Filter(masterEqual));

      // Keeps only strictly later versions; a referenced model whose version sorts equal to the
      // stored one, for example the stored version itself, is excluded.
      final AttributeExpression versionGreater = new AttributeExpression(new AttributeAlias(otherMetaFromClass.getAlias(), "versionInfo.identifier.versionSortId"), Filter.Condition.GREATER_THAN, new AttributeAlias(asStoredFromClass.getAlias(), "versionInfo.identifier.versionSortId"));
      query.addFilters(new Filter(versionGreater));

      // Together with the two filters above, this limits results to the latest iteration of a
      // newer version of each stored model.
      final SimpleExpression latest = new SimpleExpression(new AttributeAlias(otherMetaFromClass.getAlias(), "iterationInfo.latest"), true);
      query.addFilters(new Filter(latest));

      return query;
    }
  }
}
