/*
 * Restricts iteration queries so that preferred objects win over a wrapped user config spec.
 * Iterations held in the preferred set, and documents contained in a preferred family table, are
 * selected directly, while for every other master the user spec chooses. appendSearchCriteria
 * builds this as one parenthesised OR of two branches; the second branch is a subselect from
 * getUserSearchCondition that drops preferred masters and then takes the user spec's own criteria.
 * containsIterated and containsFamilyTable decide which conditions exist, and when neither
 * applies, queries and results go straight to the user spec, or pass unchanged when it is null.
 */
package wt.epm.navigator.configuration;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.epm.EPMDocument;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.structure.EPMContainedIn;
import wt.epm.util.EPMQueryHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTSet;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.config.ConfigSpec;
import wt.vc.config.RelationalConfigSpecBridge;

class PreferredConfigSpec implements ConfigSpec {


    static final long serialVersionUID = 1;
    /**
     * Secondary spec that picks iterations for masters not covered by the preferred set; may be
     * null, in which case no extra restriction is added.
     */
    private ConfigSpec      userConfigSpec;
    /**
     * Preferred objects, which may be iterations of any class or EPMSepFamilyTable instances; read
     * on every appendSearchCriteria call, so setPreferred changes later queries.
     */
    private WTSet			preferred;

    // -- Externalizable interface methods ----------------------------

    public void writeExternal(ObjectOutput out) throws IOException {
        // Serialization is refused, so an instance can only be used where it was created.
        throw new UnsupportedOperationException("This config spec can only be accessed from the server.");
    }


    // ------------------------------------------------------------------------
    public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
    {
        throw new UnsupportedOperationException("This config spec can only be accessed from the server.");
    }

    public ConfigSpec getUserConfigSpec() {
        return userConfigSpec;
    }


    public void setUserConfigSpec(ConfigSpec userConfigSpec) {
        this.userConfigSpec = userConfigSpec;
    }


    public WTSet getPreferred() {
        return preferred;
    }


    public void setPreferred(WTSet preferred) {
        this.preferred = preferred;
    }


    /**
     * Creates a new PreferredConfigSpec.
     */
    public PreferredConfigSpec(WTSet preferred, ConfigSpec userConfigSpec) {
	this.preferred = preferred;
	this.userConfigSpec = userConfigSpec;
    }

    // ------------------------------------------------------------------------
    @Override
    public Object getRelationalConfigSpec ()
	throws WTException
    {
        // With no user spec, this spec itself serves as the relational form.
        if (userConfigSpec == null) return this;
	// A bridge is returned only if the user spec has a relational form; otherwise null is passed
	// on.
	if (userConfigSpec.getRelationalConfigSpec() != null) {
	    return new RelationalConfigSpecBridge(this);
	}
        else return null;
    }


    /**
     * Restricts the query to the preferred iterations or to iterations that the user config spec
     * selects among those whose master is not preferred.
     */
    @Override
    public QuerySpec appendSearchCriteria(QuerySpec spec) throws WTException, QueryException {
	// Only the class at index 0 is tested, and every condition below targets that index.
	Class   suppClass = spec.getClassAt(0);
	boolean hasIteratedPreferred = containsIterated(suppClass);
	boolean hasFamilyTablePreferred = containsFamilyTable(suppClass);
	boolean hasPreferred = hasIteratedPreferred || hasFamilyTablePreferred;
        // Example: querying EPMSepFamilyTable with only EPMDocument iterations preferred gives
        // both flags false, so only the user spec applies.
        if (!hasPreferred) {
	    return userConfigSpec == null ? spec : userConfigSpec.appendSearchCriteria(spec);
        }

	// we will see all iterations, make it advanced
	spec = (QuerySpec) spec.clone();
	spec.setAdvancedQueryEnabled(true);

	// Existing conditions are ANDed with the whole new group, which the parenthesis keeps from
	// mixing with the ORs inside.
	if (spec.getConditionCount() > 0) spec.appendAnd();
	spec.appendOpenParen();

	// primary all preferred
	spec.appendOpenParen();
	if (hasIteratedPreferred) {
	    spec.appendWhere(EPMQueryHelper.buildExpression(suppClass, "thePersistInfo.theObjectIdentifier.id",
							      EPMQueryHelper.extractIds(
								  preferred, new Class[]
								  { suppClass }, true)),
			     new int[]{0});
	    // The OR is appended only when both conditions follow, keeping the inner group well
	    // formed.
	    if (hasFamilyTablePreferred) spec.appendOr();
	}
	if (hasFamilyTablePreferred) {
	    // Matches documents whose id is the roleA of a containment link to a preferred family
	    // table.
	    QuerySpec   preferredFAMS = getInFTBaseline();
	    spec.appendWhere(new SearchCondition(
				 new ClassAttribute(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id"),
				 "IN",
				 new SubSelectExpression(preferredFAMS)),
			     new int[]{0});

	}
	spec.appendCloseParen();

	// and secondary those not mastered by preferred
	spec.appendOr();
	// Example: with iteration A of master M preferred, this branch lets the user spec pick only
	// among iterations of masters other than M.
	QuerySpec sc = getUserSearchCondition(suppClass);
	spec.appendWhere(new SearchCondition(
			     new ClassAttribute(suppClass, "thePersistInfo.theObjectIdentifier.id"),
			     "IN",
			     new SubSelectExpression(sc)),
			 new int[] { 0 });

	spec.appendCloseParen();

        return spec;
    }

    // ------------------------------------------------------------------------
    @Override
    public QueryResult process(QueryResult r)
	throws WTException
    {
	// Post-processing is left entirely to the user spec.
	if (userConfigSpec == null) return r;
	return userConfigSpec.process(r);
    }


    // -- private methods ---------------------------------------------

    /** this query is used to find the masters having an iteration
     *  in the pref. The query takes no care to the class of iteration.
     */
    private QuerySpec getMasterInPreferred(Class type)
	throws WTException
    {
	QuerySpec qs = new QuerySpec();
	int iter = qs.appendClassList(Iterated.class, false);
	qs.appendSelectAttribute("masterReference.key.id", iter, false);

	long ids[] = EPMQueryHelper.extractIds(preferred, new Class[] { Iterated.class }, true);
	qs.appendWhere(EPMQueryHelper.buildExpression(Iterated.class, "thePersistInfo.theObjectIdentifier.id", ids),
		       new int[] { iter });

	return qs;
    }

    /** this query is for finding the masters of all documents which are the roleA of an
     *  EPMContainedIn relationship to a preferred family table.
     */
    private QuerySpec getMasterInFTBaseline()
	throws WTException
    {
	// Joins containment links to documents on roleA and selects the documents' master ids, so all
	// iterations of a contained document's master can be excluded.
	QuerySpec qs = new QuerySpec();
	int container = qs.appendClassList(EPMContainedIn.class, false);
	int masters = qs.appendClassList(EPMDocument.class, false);
	qs.appendSelectAttribute("masterReference.key.id", masters, false);

	long ids[] = EPMQueryHelper.extractIds(preferred, new Class[] { EPMSepFamilyTable.class }, true);
	qs.appendWhere(EPMQueryHelper.buildExpression(EPMContainedIn.class, "roleBObjectRef.key.id", ids),
		       new int[] { container });
	qs.appendAnd();
	qs.appendWhere(new SearchCondition(new ClassAttribute(EPMContainedIn.class, "roleAObjectRef.key.id"),
					   "=",
					   new ClassAttribute(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id")),
		       new int[] { container, masters });
	return qs;
    }

    /** this query finds the roleA ids of all EPMContainedIn relationships
     *  whose roleB is a preferred family table.
     */
    private QuerySpec getInFTBaseline()
	throws WTException
    {
	QuerySpec qs = new QuerySpec();
	// Only EPMSepFamilyTable ids from the preferred set are used as roleB values.
	long ft[] = EPMQueryHelper.extractIds(preferred, new Class[] { EPMSepFamilyTable.class }, true);
	int container = qs.appendClassList(EPMContainedIn.class, false);
	qs.appendSelectAttribute("roleAObjectRef.key.id", container, false);

	qs.appendWhere(EPMQueryHelper.buildExpression(EPMContainedIn.class, "roleBObjectRef.key.id", ft),
		       new int[] { container });

	return qs;
    }

    /** this is the 2nd part of the query for the query in appendSearchCriteria.
     *  In this query all masters of the given type which are preferred are removed.
     */
    private QuerySpec getUserSearchCondition(Class type)
	throws WTException
    {
	QuerySpec result = new QuerySpec();
	// The class sits at index 0, which the select and where clauses below rely on.
	result.appendClassList(type, false);
	result.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", 0, false);
	boolean hasIteratedPreferred = containsIterated(type);
	boolean hasFamilyTablePreferred = containsFamilyTable(type);
	// Only called after appendSearchCriteria found at least one flag true for the same class, so
	// this group is never empty.
	result.appendOpenParen();

	// remove all masters which are preferred
	if (hasIteratedPreferred) {
	    result.appendWhere(EPMQueryHelper.buildExpression(type, "masterReference.key.id",
								EPMQueryHelper.extractMasterIds(preferred), false),
			       new int[] { 0 });
	    // AND, not OR: a master is kept only if it is outside both the preferred masters and the
	    // family table masters.
	    if (hasFamilyTablePreferred) result.appendAnd();
	}
	if (hasFamilyTablePreferred) {
	    QuerySpec   preferredFAMC = getMasterInFTBaseline();
	    result.appendWhere(new SearchCondition(
				   new ClassAttribute(type, "masterReference.key.id"),
				   "NOT IN",
				   new SubSelectExpression(preferredFAMC)),
			       new int[]{0});
	}
	result.appendCloseParen();

	// The user spec's criteria go into this subselect, so it chooses only among the non-preferred
	// masters.
	return userConfigSpec == null ? result : userConfigSpec.appendSearchCriteria(result);
    }

    private boolean containsIterated(Class suppClass) {
	return preferred.containsInstance(suppClass);
    }
    private boolean containsFamilyTable(Class suppClass) {
	// Family tables are only taken into account for EPMDocument classes and their subclasses.
	return EPMDocument.class.isAssignableFrom(suppClass) && preferred.containsInstance(EPMSepFamilyTable.class);
    }

}
