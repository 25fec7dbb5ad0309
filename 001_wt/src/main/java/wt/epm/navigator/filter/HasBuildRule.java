package wt.epm.navigator.filter;

import java.util.HashSet;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildRule;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.query.NavigatorQuery;
import wt.fc.BinaryLink;
import wt.util.WTException;

/**
 * This class is a WHERE Expression used to filter EPMDocuments referenced by EPMBuildRules.<br><br>
 * The SQL syntax is:<br>
 * <pre>
 * [NOT] EXISTS ( SELECT 1
 *     FROM wt.epm.build.EPMBuildRule build_rule
 *   WHERE build_rule.&lt;role_id&gt; = &lt;document&gt;.iterationInfo.branchId
 * )
 * </pre>
 */
public class HasBuildRule extends AbstractExpression {

    // Constants
    private static final Class<? extends BinaryLink> BUILD_RULE = EPMBuildRule.class;

    // Attributes
    private ClassAlias object;    // The ClassAlias of the EPMDocument
    /**
     * False emits EXISTS, so a document passes when at least one EPMBuildRule references its
     * branch. True keeps only documents with no matching build rule.
     */
    private boolean    negate;    // Is the EXISTS operator negated


    /**
     * Instantiates a new HasBuildRule expression.
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     */
    public HasBuildRule(ClassAlias object) {
        this.object = object;
        this.negate = false;
    }

    /**
     * Creates and returns a copy of this expression.
     *
     * @return  A copy of this expression.
     */
    @Override
    public HasBuildRule duplicate() {
        // Copies through the protected empty constructor. The ClassAlias is shared with the
        // original, and only negate is independent.
        HasBuildRule copy = new HasBuildRule();
        copy.object = this.object;
        copy.negate = this.negate;
        return copy;
    }

    /**
     * Instantiates a new empty HasBuildRule expression.
     */
    protected HasBuildRule() {
        // NOTHING
    }

    /**
     * Negates the expression. (Negation will be applied during building processing).
     */
    @Override
    public void negate() {
        this.negate = !this.negate;
    }

    /**
     * Builds a query using the query DSL (non-Javadoc).
     *
     * @param   buildContext
     *          Keeps track of temporary objects (prepared statement parameters, query aliases, and
     *          conditions).
     * @param   buffer
     *          Holds the productions of the query builder.
     * @throws  WTException
     */
    @Override
    public void build(BuildContext buildContext, StringBuilder buffer) throws WTException {
        // Only the native SQL builder is implemented here; callers must use build(NavigatorQuery,
        // StringBuilder).
        throw new UnsupportedOperationException("build(BuildContext, StringBuilder) is not "
                + "supported for HasBuildRule class");
    }

    /**
     * Builds a query using native SQL syntax (non-Javadoc).
     *
     * @param   query
     *          The NavigatorQuery adding criteria to.
     * @param   buffer
     *          Holds the productions of the query builder.
     * @throws  WTException
     */
    @Override
    public void build(NavigatorQuery query, StringBuilder buffer) throws WTException {
        // Get column attributes
        AttributeAlias branchId = new AttributeAlias(this.object, "iterationInfo.branchId");

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(BUILD_RULE.getName()).append(" build_rule ")
              .append("WHERE build_rule.").append(getRole(query))
                            .append(" = ").append(branchId.build(query))
              .append(")");
    }

    /**
     * Resolve the attribute names to fully-qualified columns (non-Javadoc).
     *
     * @param   query
     *          The NavigatorQuery to resolve the attribute names with.
     * @throws  WTException
     */
    @Override
    public void resolveAttributes(NavigatorQuery query) throws WTException {
        // Must resolve the same branchId attribute that build(NavigatorQuery) renders.
        query.resolveAttribute(new AttributeAlias(this.object, "iterationInfo.branchId"));
    }

    /**
     * Returns the set of any aliases referenced in this expression.
     *
     * @return  A list of the attributes aliases referenced by this expression.
     */
    @Override
    public Set<AttributeAlias> getAttributeAliases() {
        Set<AttributeAlias> list = new HashSet<AttributeAlias>();
        list.add(new AttributeAlias(this.object, "iterationInfo.branchId"));
        return list;
    }

    /**
     * Returns the role_id column for cad document based on class of the attribute.
     *
     * @param   query
     *          The NavigatorQuery to resolve the attribute names with.
     */
    private String getRole(NavigatorQuery query) {
        // The side of the build rule to match depends on the class behind the alias in the query's
        // FROM clause. An EPMDocument or subclass is matched on role A's branchId, and any other
        // class on role B's. The comparison is on branchId on both sides, never on the object id.
        Class<?> objectClass = query.getFromClass(this.object).getObjectClass();
        return EPMDocument.class.isAssignableFrom(objectClass) ? "roleAObjectRef.key.branchId"
                                                               : "roleBObjectRef.key.branchId";
    }

    /**
     * Returns a string representation of the expression.
     *
     * @return  A string representation of the expression.
     */
    @Override
    public String toString() {
        // Without a query getRole cannot pick a side, so the role column is printed as the
        // <role_id> placeholder.
        StringBuilder buffer = new StringBuilder();

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(BUILD_RULE.getName()).append(" build_rule ")
              .append("WHERE build_rule.")
                            .append("<role_id>").append(" = ").append(this.object).append(".")
                                                .append("iterationInfo.branchId")
              .append(")");

        return buffer.toString();
    }
}
