package wt.epm.navigator.filter;

import java.util.HashSet;
import java.util.Set;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Constant;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.vc.baseline.BaselineMember;
import wt.vc.wip.CheckoutLink;

/**
 * This class is a WHERE Expression used to filter objects which exist in the baseline of
 * a given workspace.<br><br>
 * The SQL syntax is:<br>
 * <pre>
 * [NOT] EXISTS ( SELECT 1
 *     FROM wt.vc.wip.CheckoutLink cl, wt.vc.baseline.BaselineMember no descendants bl
 *   WHERE &lt;class&gt;.id = cl.aid
 *     AND cl.bid = bl.bid
 *     AND bl.aid = :&lt;param_name&gt;
 * )
 * </pre>
 */
public class IsOriginalCopy extends AbstractExpression {

    // Constants
    private static final String BASELINE_MEMBER = BaselineMember.class.getName();
    /**
     * Names used verbatim in FROM. The subquery joins a CheckoutLink whose role A is the outer
     * object, then requires its role B object to be a member of the workspace checkpoint baseline.
     */
    private static final String CHECKOUT_LINK   = CheckoutLink.class.getName();

    // Attributes
    private ClassAlias   object;        // The object to filter the baseline membership
    /**
     * The workspace is kept instead of its checkpoint OID, so the checkpoint is read each time the
     * expression is built.
     */
    private EPMWorkspace workspace;     // The objects that are managed by the given workspace
    /**
     * False emits EXISTS: the object passes when it is role A of a checkout link whose role B is
     * in the checkpoint. True emits NOT EXISTS.
     */
    private boolean      negate;        // Is the EXISTS operator negated


    /**
     * Instantiates a new IsOriginalCopy expression.
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     * @param   workspace
     *          The object filer to find any objects referenced by this workspace.
     */
    public IsOriginalCopy(ClassAlias object, EPMWorkspace workspace) {
        this.object    = object;
        this.workspace = workspace;
        this.negate    = false;
    }

    /**
     * Creates and returns a copy of this expression.
     *
     * @return  A copy of this expression.
     */
    @Override
    public IsOriginalCopy duplicate() {
        // The copy shares the ClassAlias and the workspace with the original; only negate is
        // independent.
        IsOriginalCopy copy = new IsOriginalCopy(this.object, this.workspace);
        copy.negate = this.negate;
        return copy;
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
        // The parameter is bound after the text is appended. The workspace must have a checkpoint
        // reference at build time.
        String parameter = buildContext.getBuilder().generateParamaterName();

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(CHECKOUT_LINK).append(" cl, ").append(BASELINE_MEMBER).append(" no descendants bl ")
              .append("WHERE ").append(buildContext.getAlias(this.object))
                            .append(".id = cl.aid")
              .append("  AND cl.bid = bl.bid")
              .append("  AND bl.aid = :").append(parameter)
              .append(")");

        // Add the query parameter
        buildContext.getBuilder().addParameterValue(parameter, this.workspace.getCheckpointReference().getKey());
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
        AttributeAlias alias = new AttributeAlias(this.object);
        // The checkpoint key must be an ObjectIdentifier. Its id is inlined as a constant, whereas
        // build(BuildContext) binds the key itself as a parameter.
        Constant       oid   = new Constant(Long.valueOf(((ObjectIdentifier) this.workspace.getCheckpointReference().getKey()).getId()));

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(CHECKOUT_LINK).append(" cl, ").append(BASELINE_MEMBER).append(" no descendants bl ")
              .append("WHERE ").append(alias.build(query))
                            .append(" = cl.aid")
              .append("  AND cl.bid = bl.bid")
              .append("  AND bl.aid = ").append(oid.build(query))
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
        // Must resolve the same alias that build(NavigatorQuery) renders.
        query.resolveAttribute(new AttributeAlias(this.object));
    }

    /**
     * Returns the set of any aliases referenced in this expression.
     *
     * @return  A list of the attributes aliases referenced by this expression.
     */
    @Override
    public Set<AttributeAlias> getAttributeAliases() {
        Set<AttributeAlias> list = new HashSet<AttributeAlias>();
        list.add(new AttributeAlias(this.object));
        return list;
    }

    /**
     * Returns a string representation of the expression.
     *
     * @return  A string representation of the expression.
     */
    @Override
    public String toString() {
        // Readable form. Class names are shortened and the checkpoint is shown as
        // <workspace>.checkpoint_id, so this text is not executable. The workspace is cast to
        // Persistable for EPMLogHelper.
        StringBuilder buffer = new StringBuilder();

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append("CheckoutLink cl, BaselineMember no descendants bl ")
              .append("WHERE ").append(this.object.getName()).append(".id = cl.aid")
              .append("  AND cl.bid = bl.bid")
              .append("  AND bl.aid = <").append(EPMLogHelper.toString((Persistable) this.workspace)).append(">.checkpoint_id")
              .append(")");

        return buffer.toString();
    }
}
