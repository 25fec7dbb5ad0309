/*
 * Restricts a persistence query to the iterations recorded in an EPM workspace's checkpoint
 * baseline, and can add results chosen by a second, user config spec. appendSearchCriteria clones
 * the caller's query and ANDs onto it a parenthesised OR of subselects built by the private
 * helpers. These cover checkpoint membership, family-table containment for EPM documents and, when
 * a user spec is set, that spec's pick among masters the checkpoint does not hold. When the user
 * spec already names the checkpoint baseline, the query and relational calls simply delegate to
 * it. The strict flag changes how work-in-progress rows are matched.
 */
package wt.epm.navigator.configuration;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.structure.EPMContainedIn;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.WTPartBaselineConfigSpec;
import wt.part.WTPartConfigSpec;
import wt.query.ClassAttribute;
import wt.query.ConstantExpression;
import wt.query.ExistsExpression;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.query.TableExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.BaselineMember;
import wt.vc.config.BaselineConfigSpec;
import wt.vc.config.ConfigSpec;
import wt.vc.config.RelationalConfigSpecBridge;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;

/**
 * This ConfigSpec allows converting search result to a check-point baseline. 
 * It can be set to any search. For conditions it accepts filtering criteria and/or preceding configSpec.
 */
class WorkspaceConfigSpec implements ConfigSpec {
  
  static final long serialVersionUID = 1;
  
  /**
   * Its checkpoint reference supplies the baseline id that every subselect filters BaselineMember
   * rows by, so it must have one before appendSearchCriteria or sameBaseline run.
   */
  private EPMWorkspace workspace;
  /**
   * Optional; when null, only checkpoint rows are selected and process passes results through
   * unchanged.
   */
  private ConfigSpec userConfigSpec;
  /**
   * When false, checkpoint rows must be in the WORKING state, and the user-spec branch excludes
   * only masters whose checkpoint iterations match the WorkInProgressHelper condition; when true,
   * no state test is applied on the checkpoint side.
   */
  private boolean strict;
  
  /**
   * External serialization is refused in both directions, so instances cannot be written to or
   * restored from a stream.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    throw new UnsupportedOperationException("This config spec can only be accessed from the server.");
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    throw new UnsupportedOperationException("This config spec can only be accessed from the server.");
  }
  
  public EPMWorkspace getWorkspace() {
    return workspace;
  }

  public ConfigSpec getUserConfigSpec() {
    return userConfigSpec;
  }
  
  public void setUserConfigSpec(ConfigSpec configSpec) {
    userConfigSpec = configSpec;
  }

  
  public WorkspaceConfigSpec(EPMWorkspace workspace, ConfigSpec userConfigSpec, boolean strict) {
    this.workspace = workspace;
    this.userConfigSpec = userConfigSpec;
    this.strict = strict;
  }

  /**
   * Returns this when there is no user spec, and the user spec's own relational form when both
   * name the checkpoint baseline. It returns a bridge around this spec when the user spec has a
   * relational form, and null otherwise, so relational use depends on the user spec.
   */
  public Object getRelationalConfigSpec() throws WTException {
    if ( userConfigSpec == null ) {
      return this;
    }
    else if ( sameBaseline() ) {
      return userConfigSpec.getRelationalConfigSpec();
    }
    else if ( userConfigSpec.getRelationalConfigSpec() != null ) {
      return new RelationalConfigSpecBridge(this);
    }
    return null;
  }
  
  public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException, QueryException  {
    // Both specs name the checkpoint baseline, so the user spec's criteria are used alone and the
    // query is not cloned.
    if ( userConfigSpec != null && sameBaseline() ) {
      return userConfigSpec.appendSearchCriteria(querySpec);
    }
    
    // Working on a clone leaves the caller's QuerySpec unchanged; advanced mode is enabled before
    // the subselect conditions are appended.
    QuerySpec search = (QuerySpec)querySpec.clone();
    search.setAdvancedQueryEnabled(true);
    // AND is added only when conditions already exist; the parentheses below keep the ORs from
    // binding to them.
    if ( search.getConditionCount() > 0 ) {
      search.appendAnd();
    }
    // Example: with checkpoint id 42, a row qualifies if a BaselineMember links 42 to it, or (EPM
    // documents) it is the role-A side of an EPMContainedIn link whose role-B object is a member
    // of 42, or its master has no matching iteration in 42 and the user spec selects it.
    long bid = ((ObjectIdentifier)workspace.getCheckpointReference().getKey()).getId();
    // Only the first class in the FROM clause is constrained; the EXISTS subselect correlates on
    // its table and alias.
    Class<?> iteratedClass = search.getClassAt(0);
    
    search.appendOpenParen();
    QuerySpec subSelect = getInBaseline(iteratedClass, bid, search.getFromClause().getTableExpressionAt(0), 
        search.getFromClause().getAliasAt(0));
    search.appendWhere(new ExistsExpression(subSelect)); 
    
    // For EPM document classes, the IN condition is bound to class index 0.
    if ( isFamilyTableRelated(iteratedClass) ) {
      search.appendOr();
      subSelect = getInFTBaseline(bid);
      search.appendWhere(new SearchCondition(new ClassAttribute(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id"), 
          "IN" , new SubSelectExpression(subSelect)), new int[] { 0 });
    }
    
    // Rows for masters that the checkpoint does not hold come from the user spec.
    if (userConfigSpec != null ) {
      search.appendOr();
      subSelect = getUserSearchCondition(iteratedClass, bid);
      search.appendWhere(new SearchCondition(new ClassAttribute(search.getClassAt(0), "thePersistInfo.theObjectIdentifier.id"),
          "IN" , new SubSelectExpression(subSelect)), new int[] { 0 });
    }
    
    search.appendCloseParen();
    
    return search;
  }

  /**
   * Post-processing is left entirely to the user spec, if there is one.
   */
  public QueryResult process(QueryResult queryResult) throws WTException {
    return userConfigSpec == null ? queryResult : userConfigSpec.process(queryResult);
  }

  
  
  /**
   * Reads the baseline from the three user spec shapes it handles and compares its object
   * identifier with the checkpoint's. Those shapes are an EPMDocConfigSpec whose active spec is a
   * baseline spec, a WTPartConfigSpec's baseline part, or a WTPartBaselineConfigSpec set directly.
   * Any other type, a missing baseline or a null user spec gives false.
   */
  private boolean sameBaseline() throws WTException {
    boolean same = false;
    Baseline baseline = null;
    if ( userConfigSpec instanceof EPMDocConfigSpec ) {
      ConfigSpec sub = ((EPMDocConfigSpec)userConfigSpec).getActive();
      if ( sub instanceof BaselineConfigSpec ) {
        baseline = ((BaselineConfigSpec)sub).getBaseline();
      }
    }
    else if ( userConfigSpec instanceof WTPartConfigSpec ) {
      WTPartBaselineConfigSpec sub = ((WTPartConfigSpec)userConfigSpec).getBaseline();
      baseline = sub == null ? null : sub.getBaseline();
    }
    else if ( userConfigSpec instanceof WTPartBaselineConfigSpec ) { // direct set
      baseline = ((WTPartBaselineConfigSpec)userConfigSpec).getBaseline();
    }

    if ( baseline != null ) {
      same = PersistenceHelper.getObjectIdentifier(baseline).equals(
          (ObjectIdentifier)workspace.getCheckpointReference().getKey());
    }
    return same;
  }
  
  /**
   * Builds the correlated EXISTS body: SELECT 1 from BaselineMember where role A is the checkpoint
   * and role B is the outer row's id. The outer table and alias are passed alongside the
   * subselect's own so that one condition can join the two levels.
   */
  private QuerySpec getInBaseline(Class<?> iteratedClass, long bid, TableExpression table, String alias) 
      throws WTException {
    QuerySpec subSelect = newSubSelect();
    int baseLIndex = subSelect.appendClassList(BaselineMember.class, false);
    subSelect.appendSelect(ConstantExpression.newExpression(1), new int[] { baseLIndex }, false);
    subSelect.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key.id", SearchCondition.EQUAL, bid), 
        new int[] { baseLIndex });
    TableExpression[] exprs = new TableExpression[] { 
        subSelect.getFromClause().getTableExpressionAt(0) , table};
    String[] aliases = new String[] { subSelect.getFromClause().getAliasAt(0) , alias };
    
    // The outer row must itself be a checkpoint member and, when not strict, be in the WORKING
    // state; both conditions use the outer table and alias.
    subSelect.appendAnd();
    subSelect.appendWhere( new SearchCondition(
        new ClassAttribute(BaselineMember.class, "roleBObjectRef.key.id"), SearchCondition.EQUAL,
        new ClassAttribute(iteratedClass, "thePersistInfo.theObjectIdentifier.id")), exprs, aliases);
    if ( ! strict ) {
      subSelect.appendAnd();
      subSelect.appendWhere( new SearchCondition(iteratedClass, "checkoutInfo.state", SearchCondition.EQUAL, 
          WorkInProgressState.WORKING), new TableExpression[] { table }, new String[] { alias } );
    }
    
    try {
      // Limits the BaselineMember entry to that exact class, excluding subclasses; the veto
      // exception is ignored.
      subSelect.setDescendantsIncluded(false, baseLIndex);
    } catch (WTPropertyVetoException e) {
   // error can't happen
    }
    return subSelect;
  }
  
  /**
   * Uncorrelated IN list: the role-A ids of EPMContainedIn links whose role-B object is a member
   * of baseline bid.
   */
  private QuerySpec getInFTBaseline(long bid) throws WTException {
    QuerySpec subSelect = new QuerySpec();
    int contIndex = subSelect.appendClassList(EPMContainedIn.class, false);
    int baseLIndex = subSelect.appendClassList(BaselineMember.class, false);
    subSelect.appendSelectAttribute("roleAObjectRef.key.id", contIndex, false);
    subSelect.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key.id", SearchCondition.EQUAL, bid), 
        new int[] { baseLIndex });
    subSelect.appendAnd();
    subSelect.appendWhere( new SearchCondition(
        new ClassAttribute(BaselineMember.class, "roleBObjectRef.key.id"), SearchCondition.EQUAL,
        new ClassAttribute(EPMContainedIn.class, "roleBObjectRef.key.id")), new int[] { baseLIndex, contIndex });
    
    try {
      subSelect.setDescendantsIncluded(false, baseLIndex);
    } catch (WTPropertyVetoException e) {
      // error can't happen
    }
    return subSelect;
  }
  
  /**
   * Masters of iterated-class objects that are members of baseline bid; this feeds the NOT IN test
   * in getUserSearchCondition.
   */
  private QuerySpec getMasterInBaseline(Class<?> iteratedClass, long bid) throws WTException {
    QuerySpec subSelect = new QuerySpec();
    int baseLIndex = subSelect.appendClassList(BaselineMember.class, false);
    int masterIndex = subSelect.appendClassList(iteratedClass, false);
    subSelect.appendSelectAttribute("masterReference.key.id", masterIndex, false);
    // Index 0 is the BaselineMember entry, appended first above.
    subSelect.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key.id", SearchCondition.EQUAL, bid), new int[] { 0 });
    subSelect.appendAnd();
    subSelect.appendWhere( new SearchCondition(
        new ClassAttribute(BaselineMember.class, "roleBObjectRef.key.id"), SearchCondition.EQUAL,
        new ClassAttribute(iteratedClass, "thePersistInfo.theObjectIdentifier.id")), new int[] { baseLIndex, masterIndex });
    
    if ( ! strict ) {
      subSelect.appendAnd();
      // Only in non-strict mode is this list limited to checkpoint iterations matching the
      // WorkInProgressHelper condition, so masters with other checkpoint iterations stay open to
      // the user spec.
      subSelect.appendWhere( WorkInProgressHelper.getSearchCondition_WRK(iteratedClass), new int[] { masterIndex } );
    }
    
    try {
      subSelect.setDescendantsIncluded(false, baseLIndex);
    } catch (WTPropertyVetoException e) {
      // error can't happen
    }
    return subSelect;
  }
  
  /**
   * Masters of EPM documents that are role A of an EPMContainedIn link whose role-B object is in
   * baseline bid; this is the family-table counterpart of getMasterInBaseline.
   */
  private QuerySpec getMasterInFTBaseline(long bid) throws WTException {
    QuerySpec subSelect = new QuerySpec();
    int contIndex = subSelect.appendClassList(EPMContainedIn.class, false);
    int docIndex = subSelect.appendClassList(EPMDocument.class, false);
    int baseLIndex = subSelect.appendClassList(BaselineMember.class, false);
    subSelect.appendSelectAttribute("masterReference.key.id", docIndex, false);
    subSelect.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key.id", SearchCondition.EQUAL, bid), 
        new int[] { baseLIndex });
    subSelect.appendAnd();
    subSelect.appendWhere( new SearchCondition(
        new ClassAttribute(BaselineMember.class, "roleBObjectRef.key.id"), SearchCondition.EQUAL,
        new ClassAttribute(EPMContainedIn.class, "roleBObjectRef.key.id")), new int[] { baseLIndex, contIndex });
    
    subSelect.appendAnd();
    subSelect.appendWhere( new SearchCondition(
        new ClassAttribute(EPMContainedIn.class, "roleAObjectRef.key.id"), SearchCondition.EQUAL,
        new ClassAttribute(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id")), new int[] { contIndex, docIndex });
    
    try {
      subSelect.setDescendantsIncluded(false, baseLIndex);
    } catch (WTPropertyVetoException e) {
      // error can't happen
    }
    return subSelect;
  }
  
  /**
   * Excludes rows in the WORKING checkout state; it is applied to every user-spec row whatever
   * strict is.
   */
  private SearchCondition getSearchCondition_noWRK(Class<?> iteratedClass) throws WTException {
    return new SearchCondition(iteratedClass, "checkoutInfo.state", SearchCondition.NOT_EQUAL, WorkInProgressState.WORKING);
  }
  
  /**
   * Gives the subselect table aliases starting with N, keeping them apart from the outer query's
   * aliases that getInBaseline's correlated condition also names; a veto becomes a QueryException.
   */
  protected QuerySpec newSubSelect() 
      throws QueryException {
    QuerySpec qs = new QuerySpec();
    try {
      qs.getFromClause().setAliasPrefix("N");
    } catch ( WTPropertyVetoException e ) {
      throw new QueryException(e);
    }
    return qs;
  }
  
  /**
   * Selects ids of iterated-class rows whose master is absent from the checkpoint (and, for EPM
   * documents, from its family-table masters) and which are not WORKING. It then lets the user
   * spec add its criteria.
   */
  private QuerySpec getUserSearchCondition(Class<?> iteratedClass, long bid) throws WTException {
    QuerySpec search = new QuerySpec();
    search.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", search.appendClassList(iteratedClass, false), false);
    search.appendOpenParen();
    QuerySpec subselect = getMasterInBaseline(iteratedClass, bid);
    search.appendWhere(new SearchCondition(new ClassAttribute(iteratedClass, "masterReference.key.id"), "NOT IN", 
        new SubSelectExpression(subselect)), new int[] { 0 });
    if ( isFamilyTableRelated(iteratedClass) ) {
      search.appendAnd();
      subselect = getMasterInFTBaseline(bid);
      search.appendWhere(new SearchCondition(new ClassAttribute(iteratedClass, "masterReference.key.id"), "NOT IN", 
          new SubSelectExpression(subselect)), new int[] { 0 });
    }
    search.appendCloseParen();
    search.appendAnd();
    search.appendWhere(getSearchCondition_noWRK(iteratedClass), new int[] { 0 });
    // The user spec's criteria go onto this inner query, not onto the outer one.
    return userConfigSpec.appendSearchCriteria(search);
  }
  
  /**
   * EPMDocument and its subclasses get the EPMContainedIn family-table branches.
   */
  private boolean isFamilyTableRelated(Class<?> iteratedClass) {
    return EPMDocument.class.isAssignableFrom(iteratedClass);
  }
}
