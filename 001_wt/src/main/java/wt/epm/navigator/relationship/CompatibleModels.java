/*
 * Finds the EPMDocuments that the seeds reference through EPMReferenceLink and that are also
 * members of an as-stored configuration, writing the rows into the caller's collector.
 * Handler.process sorts the seeds into two groups. It runs one query for each group that is not
 * empty, and both queries write into the same collector. The skeleton query takes the
 * configuration from the reference-holding document itself, or from its predecessor for working
 * seeds. When the successor flag is set, the successor document that shares a branch with the
 * seed, or with its original copy, takes the seed's place as the reference-holding document.
 */
package wt.epm.navigator.relationship;

import java.util.List;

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
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.JoinAttribute;
import wt.epm.navigator.query.JoinAttributes;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.workspaces.EPMAsStoredMember;
import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Returns models referenced by the seeds that are members of the seeds' as-stored configuration.
 *
 * For working or reserved seeds the as-stored configuration of the original copy (the seed's
 * predecessor) is used instead of the seed's own one.
 *
 * If {@link #setSuccessor(boolean) successor} is set, the query starts from the successors (same
 * branch) of the seeds, or of the original copies for working or reserved seeds.
 */
class CompatibleModels extends Relationship {
  /**
   * Constructs a CompatibleModels
   */
  public CompatibleModels() {
    super(EPMDocument.class, EPMDocument.class);
  }

  /**
   * Copy constructor
   *
   * @param source Object to copy from
   */
  protected CompatibleModels(final CompatibleModels source) {
    super(source);
    // The flag must be copied here, or duplicate() would reset it to the default false.
    successor = source.successor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Relationship duplicate() {
    return new CompatibleModels(this);
  }

  /**
   * Whether to return successors of compatible models
   * <i>(default is false)</i>
   */
  private boolean successor = false;
  public boolean isSuccessor() {
    return successor;
  }
  public void setSuccessor(final boolean toBeVal) {
    successor = toBeVal;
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
    // Adds the separator only when the superclass reports options, so the result is either
    // "successor=false" or "<super options>, successor=false".
    if (!superStr.isEmpty()) {
      builder.append(superStr).append(", ");
    }

    builder.append("successor=").append(successor);

    return builder.toString();
  }

  private static class Handler extends AbstractRelationshipHandler {
    /**
     * Constructs a Handler
     *
     * @param relationship Handler's relationship
     * @param selector Handler's selector
     */
    public Handler(final CompatibleModels relationship, final Selector selector) {
      super(relationship, selector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends ResultCollector> T process(final SeedSource seedSrc, final T collector) throws WTException {
      // Seeds is built once from the incoming seeds, and both groups below are drawn from it.
      final Seeds seeds = new Seeds(seedSrc.getSeeds());

      // This group includes non-latest seeds, so every non-working seed is queried against its own
      // as-stored configuration.
      final WTSet normal = seeds.getSeeds(Seeds.SeedType.LATEST_NON_WORKING, Seeds.SeedType.NON_LATEST);
      if (!normal.isEmpty()) {
        constructQuery(false).execute(new CollectionSeedSource(normal), collector);
      }

      // Reserved and private working seeds are queried separately because their configuration is
      // reached through the predecessor join that constructQuery(true) adds.
      final WTSet working = seeds.getSeeds(Seeds.SeedType.RESERVED_WORKING, Seeds.SeedType.PRIVATE_WORKING);
      if (!working.isEmpty()) {
        constructQuery(true).execute(new CollectionSeedSource(working), collector);
      }

      return collector;
    }

    private NavigatorQuery constructQuery(final boolean workingModels) throws WTException {
      // The flag is read from the relationship each time a query is built, so both groups in one
      // process call use the same mode.
      return ((CompatibleModels) getRelationship()).isSuccessor() ? constructQueryForSuccessors(workingModels) : constructQueryForSeeds(workingModels);
    }

    private NavigatorQuery constructQueryForSeeds(final boolean workingModels) throws WTException {
      // The seed itself is the reference-holding document here, so workingModels decides whose
      // as-stored configuration is joined.
      final NavigatorQuery query = constructSkeletonQuery(ClassAlias.SEED, workingModels);
      query.addFilters(((CompatibleModels) getRelationship()).getFilters());
      query.setSelector(getSelector());

      return query;
    }

    private NavigatorQuery constructQueryForSuccessors(final boolean workingModels) throws WTException {
      // The successor gets its own private alias because it takes the seed's place in the skeleton
      // below.
      final ClassAlias successorAlias = createPrivateAlias("SUCCESSOR", "SC");

      // The skeleton starts at the successor with workingModels false, so links and the as-stored
      // configuration are taken from the successor itself and not from any original copy.
      final NavigatorQuery query = constructSkeletonQuery(successorAlias, false);

      final FromClass seedFromClass = query.newFromClass(ClassAlias.SEED, EPMDocument.class, FromClass.Type.OPTIONAL);

      final FromClass origCopyFromClass;
      // The successor must follow this document: the seed by default, or the seed's original copy
      // for working seeds.
      FromClass predGoalFromClass = seedFromClass;
      if (workingModels) {
        origCopyFromClass = query.newFromClass(createPrivateAlias("ORIGINAL_COPY", "ORIG"), EPMDocument.class, FromClass.Type.REQUIRED);
        // Matches the original copy to the object that the working seed names as its predecessor.
        query.join(origCopyFromClass, JoinAttribute.OBJECT, seedFromClass, JoinAttribute.PREDECESSOR);
        predGoalFromClass = origCopyFromClass;
      }

      // Requires that the successor's predecessor is the chosen document.
      query.join(predGoalFromClass, JoinAttribute.OBJECT, query.getFromClass(successorAlias), JoinAttribute.PREDECESSOR);

      // Keeps only successors on the same branch as the chosen document; a successor whose
      // branchId differs is dropped.
      query.addFilters(new Filter(new AttributeExpression(new AttributeAlias(predGoalFromClass.getAlias(), "iterationInfo.branchId"), Filter.Condition.EQUAL, new AttributeAlias(successorAlias, "iterationInfo.branchId"))));

      // Relationship filters are added after the structural joins and filters.
      query.addFilters(((CompatibleModels) getRelationship()).getFilters());
      query.setSelector(getSelector());

      return query;
    }

    private NavigatorQuery constructSkeletonQuery(final ClassAlias seedAlias, final boolean workingModels) throws WTException {
      final NavigatorQuery query = new NavigatorQuery();

      // seedAlias is SEED or the successor alias, so one skeleton serves both query kinds.
      final FromClass seedFromClass = query.newFromClass(seedAlias, EPMDocument.class, FromClass.Type.REQUIRED);
      final FromClass otherMetaFromClass = query.newFromClass(ClassAlias.OTHERSIDE, EPMDocument.class, FromClass.Type.REQUIRED);

      final FromClass linkFromClass = query.newFromClass(ClassAlias.LINK, EPMReferenceLink.class, FromClass.Type.REQUIRED);
      // Links the reference-holding document through EPMReferenceLink to the referenced OTHERSIDE
      // document.
      query.join(seedFromClass, linkFromClass, otherMetaFromClass);

      final FromClass asStoredCfgFromClass = query.newFromClass(createPrivateAlias("AS_STORED", "ASML"), EPMAsStoredMember.class, FromClass.Type.REQUIRED);

      if (workingModels) {
        final FromClass origFromClass = query.newFromClass(createPrivateAlias("ORIGINAL_COPY", "ORIG"), EPMDocument.class, FromClass.Type.REQUIRED);

        // Working seeds reach their as-stored configuration through the predecessor, that is, the
        // original copy.
        query.join(seedFromClass, JoinAttribute.PREDECESSOR, origFromClass, JoinAttribute.OBJECT);

        query.join(origFromClass, new JoinAttributes.Reference("asStoredConfigReference"), asStoredCfgFromClass, JoinAttribute.ROLE_A);
      }
      else {
        query.join(seedFromClass, new JoinAttributes.Reference("asStoredConfigReference"), asStoredCfgFromClass, JoinAttribute.ROLE_A);
      }

      // Joining the as-stored member to OTHERSIDE keeps only referenced models that are themselves
      // members of that configuration.
      query.join(asStoredCfgFromClass, otherMetaFromClass);

      return query;
    }
  }
}
