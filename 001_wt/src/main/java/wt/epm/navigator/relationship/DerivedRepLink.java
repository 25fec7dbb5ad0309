package wt.epm.navigator.relationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.Filter;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.filter.AbstractExpression;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.util.EPMFilters;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.util.WTException;

/**
 * Returns the representations a source document has built (source to image) or the sources an image/representation has
 * been built from (image to source). The direction is set in the constructor of this class.
 * <p>
 * The links are collected from two relationships:
 * <ol>
 * <li>{@link DerivedRepRule}, based on {@link EPMDerivedRepRule}</li>
 * <li>{@link DerivedRepHistory}, additionally filtered by <code>NoDerivedRepRuleExpression</code> so that history links
 * covered by a derived representation rule are not returned twice</li>
 * </ol>
 * If the other side is selected, the result is reduced to the latest iterations (see {@link #setReturnLatestOnly(boolean)})
 * or to the latest iteration per version.
 *
 * @see DerivedRepRule
 * @see DerivedRepHistory
 */
public class DerivedRepLink extends Relationship{

  /**
   * Direction of relationship
   */
  public enum Direction {
    SOURCE_TO_IMAGE,
    IMAGE_TO_SOURCE
  }

  /**
   * The constructor overwrites this value. It must not be null, because Handler and
   * optionsToString call methods on it.
   */
  private Direction direction = Direction.SOURCE_TO_IMAGE;

  /*
   * Flag indicating whether query should look for the latest rows only in case of target side of relationship is selected.
   * Default is <code>true</code>; otherwise the latest iteration per version is returned.
   */
  private boolean returnLatestOnly = true;

  /**
   * Constructs a <code>DerivedRepLink</code>.
   *
   * @param directionArg Direction of relationship, either {@link Direction#SOURCE_TO_IMAGE} or {@link Direction#IMAGE_TO_SOURCE}
   */
  public DerivedRepLink(final Direction directionArg){
    super(EPMDocument.class, EPMDocument.class);
    direction = directionArg;
  }

  /**
   * Copy constructor
   * 
   * @param source Object to copy from
   */
  protected DerivedRepLink(final DerivedRepLink source){
    super(source);
    direction = source.getDirection();
    // Both options are copied so the duplicate builds the same handler.
    returnLatestOnly = source.returnLatestOnly;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DerivedRepLink duplicate(){
    return new DerivedRepLink(this);
  }

  /**
   * Returns direction of relationship, either {@link Direction#SOURCE_TO_IMAGE} or {@link Direction#IMAGE_TO_SOURCE}.
   *
   * @return direction
   */
  public Direction getDirection(){
    return direction;
  }

  /**
   * Sets whether query should look for the latest rows only in case of target side is selected.
   * Default is <code>true</code>; otherwise the latest iteration per version is returned.
   *
   * @param toBeVal New value
   */
  public void setReturnLatestOnly(final boolean toBeVal){
    returnLatestOnly = toBeVal;
  }

  public boolean getReturnLatestOnly(){
    return returnLatestOnly;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RelationshipHandler constructHandler(final Selector selector) throws WTException{
    return new Handler(this, selector);
  }

  /**
   * Filter added to DerivedRepHistory only. It keeps history rows whose seed is not latest, or is
   * latest but has no EPMDerivedRepRule on the seed's branch with the link's buildRuleID. This
   * stops those rows coming back a second time next to the rule rows.
   */
  protected static class NoDerivedRepRuleExpression extends AbstractExpression{
    private static final String LATEST = "iterationInfo.latest";
    private static final String BRANCH_ID = "iterationInfo.branchId";

    boolean isSourceToImageDirection = true;

    /**
     * Constructs a <code>NoDerivedRepRuleExpression</code>.
     *
     * @param isSourceToImageDirection
     *            <ul>
     *              <li><code>true</code> for source to image relationship
     *              <li><code>false</code> for image to source relationship
     *            </ul>
     */
    public NoDerivedRepRuleExpression(final boolean isSourceToImageDirection) {
      this.isSourceToImageDirection = isSourceToImageDirection;
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void build(final BuildContext ctx, final StringBuilder buffer) throws WTException{
      // Only the NavigatorQuery form is supported. Using this expression with a BuildContext
      // throws.
      throw new UnsupportedOperationException("Build for context is not supported for NoBuildRuleExpression class");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void build(final NavigatorQuery navigatorQuery, final StringBuilder buffer) throws WTException{
      final AttributeAlias isLatestAlias = new AttributeAlias(ClassAlias.SEED, LATEST);
      // The output has the form "(SEED.latest = false OR (SEED.latest = true AND NOT EXISTS (
      // SELECT 1 FROM EPMDerivedRepRule br WHERE br.roleAObjectRef.key.branchId = <seed branch>
      // AND br.uniqueID = <link buildRuleID>)))".
      buffer.append("(").append(isLatestAlias.build(navigatorQuery)).append(" = false"); // not-latest
      buffer.append(" OR ");
      buffer.append("(").append(isLatestAlias.build(navigatorQuery)).append(" = true").append(" AND"); // latest without
                                                                                                       // derived rep rule

      final AttributeAlias branchIdAlias = new AttributeAlias(ClassAlias.SEED, BRANCH_ID);

      /*
       * For source to image the seed's branch id is matched against the rule's roleA branch id,
       * for image to source against the rule's roleB branch id.
       */
      final String referenceName = (isSourceToImageDirection ? "roleAObjectRef" : "roleBObjectRef") + ".key.branchId";

      // The rule id comes from the link row, so the subquery is correlated with both the seed and
      // the link.
      final AttributeAlias ruleIdAlias = new AttributeAlias(ClassAlias.LINK, "buildRuleID");

      buffer.append(" NOT EXISTS ");
      buffer.append("( SELECT 1");
      buffer.append(" FROM ").
             append(EPMDerivedRepRule.class.getName()).
             append(" br");
      buffer.append(" WHERE").
             append(" br.").
             append(referenceName).
             append(" = ").
             append(branchIdAlias.build(navigatorQuery)).
             append(" AND");
      buffer.append(" br.").
             append("uniqueID").
             append(" = ").
             append(ruleIdAlias.build(navigatorQuery)).
             append(")");
      // Closes the inner AND group and the outer OR group. This must stay balanced with the two
      // "(" opened above.
      buffer.append("))");
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void negate(){
      // Negation throws, so this expression cannot be placed under a NOT.
      throw new UnsupportedOperationException("Negate is not supported for NoDerivedRepRuleExpression class");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolveAttributes(final NavigatorQuery query) throws WTException{
      query.resolveAttribute(new AttributeAlias(ClassAlias.SEED, LATEST));

      query.resolveAttribute(new AttributeAlias(ClassAlias.SEED, BRANCH_ID));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<AttributeAlias> getAttributeAliases(){
      return new HashSet<AttributeAlias>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NoDerivedRepRuleExpression duplicate(){
      return new NoDerivedRepRuleExpression(isSourceToImageDirection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(){
      // Mirrors build for logging, using raw alias and attribute names instead of resolved ones.
      // Keep both methods in step.
      final StringBuilder buffer = new StringBuilder();
      final String alias = ClassAlias.SEED.toString();
      buffer.append("(").append(alias).append('.').append(LATEST).append(" = false"); // not-latest
      buffer.append(" OR ");
      buffer.append("(").append(alias).append('.').append(LATEST).append(" = true").append(" AND"); // latest without
                                                                                                       // derived rep rule

      /*
       * For source to image the seed's branch id is matched against the rule's roleA branch id,
       * for image to source against the rule's roleB branch id.
       */
      final String referenceName = (isSourceToImageDirection ? "roleAObjectRef" : "roleBObjectRef") + ".key.branchId";

      final String ruleIdAlias = ClassAlias.LINK.toString() + "." + "buildRuleID";

      buffer.append(" NOT EXISTS ");
      buffer.append("( SELECT 1");
      buffer.append(" FROM ").
             append(EPMDerivedRepRule.class.getName()).
             append(" br");
      buffer.append(" WHERE").
             append(" br.").
             append(referenceName).
             append(" = ").
             append(alias).
             append('.').
             append(BRANCH_ID).
             append(" AND");
      buffer.append(" br.").
             append("uniqueID").
             append(" = ").
             append(ruleIdAlias).
             append(")");
      buffer.append("))");

      return buffer.toString();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<? extends Object[]> process(final ExecutionContext ctx) throws WTException{
    return super.process(ctx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String optionsToString(){
    final StringBuilder builder = new StringBuilder();

    final String superStr = super.optionsToString();
    if(!superStr.isEmpty()){
      builder.append(superStr).append(", ");
    }

    builder.append("direction=").append(EPMLogHelper.toString(getDirection().name()));
    builder.append(", returnLatestOnly=").append(returnLatestOnly);

    return builder.toString();
  }

  /**
   * RelationshipHandler that builds links between sources and representations using {@link DerivedRepRule}
   * and {@link DerivedRepHistory}.
   *
   * @see DerivedRepRule
   * @see DerivedRepHistory
   */
  public static class Handler extends AbstractRelationshipHandler{
    private RelationshipHandler derivedRepRuleHandler;
    private RelationshipHandler derivedRepHistoryHandler;

    /**
     * Constructs a <code>Handler</code> based on given <code>relationship</code>.
     *
     * @param relationship Relationship to process
     * @param selector Extension to query
     *
     * @throws WTException
     */
    public Handler(final DerivedRepLink relationship, final Selector selector) throws WTException{
      super(relationship, selector);

      DerivedRepRule.Direction derivedRepRuleDirection;
      DerivedRepHistory.Direction derivedRepHistoryDirection;

      /**
       * Grab the right directions of DerivedRepRule and DerivedRepHistory by the direction of DerivedRepLink.
       * If direction of DerivedRepLink is SOURCE_TO_IMAGE - set forward derivedRepRuleDirection and derivedRepHistoryDirection.
       * If direction of DerivedRepLink is IMAGE_TO_SOURCE - set backward derivedRepRuleDirection and derivedRepHistoryDirection.
       */
      final boolean sourceToImageDirection = relationship.getDirection().equals(Direction.SOURCE_TO_IMAGE);
      if(sourceToImageDirection){
        derivedRepRuleDirection = DerivedRepRule.Direction.SOURCE_TO_IMAGE;
        derivedRepHistoryDirection = DerivedRepHistory.Direction.SOURCE_TO_IMAGE;
      } else {
        derivedRepRuleDirection = DerivedRepRule.Direction.IMAGE_TO_SOURCE;
        derivedRepHistoryDirection = DerivedRepHistory.Direction.IMAGE_TO_SOURCE;
      }

      // Initiate handlers for relationships of DerivedRepRules and DerivedRepHistory
      // DerivedRepRule
      final DerivedRepRule derivedRepRule = new DerivedRepRule(derivedRepRuleDirection);
      // Configuration and the caller's filters are passed to both sub-relationships, so they apply
      // to rule rows and history rows alike.
      derivedRepRule.setConfiguration(relationship.getConfiguration());
      derivedRepRule.filterBy(relationship.getFilters());
      derivedRepRuleHandler = derivedRepRule.constructHandler(selector);
      // DerivedRepHistory
      final DerivedRepHistory derivedRepHistory = new DerivedRepHistory(derivedRepHistoryDirection);
      derivedRepHistory.setConfiguration(relationship.getConfiguration());
      // Only the history side gets this filter, so rule rows are never reduced by it.
      derivedRepHistory.filterBy(new Filter(new NoDerivedRepRuleExpression(sourceToImageDirection)));
      derivedRepHistory.filterBy(relationship.getFilters());
      derivedRepHistoryHandler = derivedRepHistory.constructHandler(selector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends ResultCollector> T process(final SeedSource seedSrc, final T collector) throws WTException{
      /*
       * Create an array list to collect the results.
       * Later this list will be used as a buffer.
       * We need these results in order to use the collector further.
       */
      final List<Object[]> buffer = new ArrayList<Object[]>();
      // This collector only buffers rows. They reach the real collector after filtering, which
      // needs the rows of both handlers together.
      final ResultCollector mediatorCollector = new ResultCollector(){
        @Override
        public void addRow(final Object[] row) throws WTException{
          buffer.add(row);
        }
      };
      /*
       * Process through derivedRepRuleHandler and gather result into mediatorCollector,
       * then process through derivedRepHistoryHandler.
       */
      final ResultCollector tempCollector = derivedRepRuleHandler.process(seedSrc, mediatorCollector);
      // The history handler is fed the same seeds as the rule handler.
      derivedRepHistoryHandler.process(seedSrc, tempCollector);
      /*
       * Do filtering only if the target other-side was selected,
       * otherwise leave the results as it is.
       */
      final Selector selector = getSelector();
      List<Object[]> result = buffer;
      // Filtering needs the other-side column. When it is not selected, rows pass through
      // unchanged.
      if (selector.isSelected(ClassAlias.OTHERSIDE)) {
        result = filterResults(buffer,
                               selector,
                               ((DerivedRepLink) getRelationship()).getReturnLatestOnly());
      }
      /*
       * Transfer the filtered buffer, or the non-filtered buffer if no filtering
       * is applied, to the collector.
       */
      for (final Object[] row : result) {
        // Rows are forwarded in buffer order, with rule rows first as collected.
        collector.addRow(row);
      }

      return collector;
    }
  }

  /*
   * Keeps only the rows whose other-side object is latest (returnLatestOnly) or
   * the latest iteration of its version.
   *
   * @param result Rows to filter
   * @param selector Selector giving the other-side index
   * @param returnLatestOnly Whether to keep latest iterations only
   *
   * @return Filtered rows
   */
  private static List<Object[]> filterResults(final List<? extends Object[]> result,
                                              final Selector selector,
                                              final boolean returnLatestOnly) throws WTException {
    // Filtering is by object membership. Every row whose other-side object is kept survives,
    // including several rows sharing one object, and the original row order is preserved.
    final List<Object[]> output = new ArrayList<Object[]>();

    final int otherSideIndex = selector.getIndexOf(ClassAlias.OTHERSIDE);

    final Collection<?> objectsForFiltering;

    if (returnLatestOnly) {
      // The other-side objects are extracted from the rows first, so the filter sees all
      // candidates at once.
      objectsForFiltering = EPMFilters.LATEST.filter(EPMHelper.extractObjects(result, otherSideIndex));
    }
    else {
      objectsForFiltering = EPMQueryHelper.selectLatestIterationPerVersion(EPMHelper.extractObjects(result, otherSideIndex));
    }

    for (final Object[] row : result){
      // With otherSideIndex 1, row[1] is the value looked up in the kept set.
      if(objectsForFiltering.contains(row[otherSideIndex])){
        output.add(row);
      }
    }

    return output;
  }
}
