package wt.epm.navigator.filter;

import java.util.HashSet;
import java.util.Set;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.structure.EPMDescribeLink;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * This class is a WHERE Expression used to filter EPMDocuments which are described by the latest
 * WTParts.<br><br>
 * The SQL syntax is:<br>
 * <pre>
 * [NOT] EXISTS ( SELECT 1
 *     FROM wt.epm.structure.EPMDescribeLink describe_link, wt.part.WTPart part
 *   WHERE describe_link.roleBObjectRef.key.id = &lt;document&gt;.thePersistInfo.theObjectIdentifier.id
 *     AND describe_link.roleAObjectRef.key.id = part.thePersistInfo.theObjectIdentifier.id
 *     AND part.iterationInfo.latest = 1
 * )
 * </pre>
 */
public class DescribedByLatestPart extends AbstractExpression {

    // Constants
    private static final Class<? extends BinaryLink> DESCRIBE_LINK = EPMDescribeLink.class;
    /**
     * Used in the FROM clause by its fully qualified class name. The subquery joins describe links
     * whose role B is the outer document and whose role A is a part, and keeps only parts flagged
     * as the latest iteration.
     */
    private static final Class<? extends Persistable> WTPART       = WTPart.class;

    // Attributes
    private ClassAlias document;    // The ClassAlias of the EPMDocument
    /**
     * False emits EXISTS, so a document passes when at least one latest-iteration part describes
     * it. True emits NOT EXISTS, which also admits documents that have no describe link at all.
     */
    private boolean    negate;      // Is the EXISTS operator negated


    /**
     * Instantiates a new DescribedByLatestPart expression.
     *
     * @param   document
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     */
    public DescribedByLatestPart(ClassAlias document) {
        this.document = document;
        this.negate   = false;
    }

    /**
     * Creates and returns a copy of this expression.
     *
     * @return  A copy of this expression.
     */
    @Override
    public DescribedByLatestPart duplicate() {
        // Copies through the protected empty constructor. The ClassAlias is shared with the
        // original, so only negate changes independently.
        DescribedByLatestPart copy = new DescribedByLatestPart();
        copy.document = this.document;
        copy.negate   = this.negate;
        return copy;
    }

    /**
     * Instantiates a new empty DescribedByLatestPart expression.
     */
    protected DescribedByLatestPart() {
        // NOTHING
    }

    /**
     * Negates the expression. (Negation will be applied during building processing).
     */
    @Override
    public void negate() {
        // Toggles rather than sets, so two calls restore the plain EXISTS form.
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
                + "supported for DescribedByLatestPart class");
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
        AttributeAlias document_id = new AttributeAlias(this.document, "thePersistInfo.theObjectIdentifier.id");

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(DESCRIBE_LINK.getName()).append(" describe_link, ")
                              .append(WTPART.getName()).append(" part ")
              .append("WHERE describe_link.").append("roleBObjectRef.key.id")
                            .append(" = ").append(document_id.build(query))
              .append("  AND describe_link.").append("roleAObjectRef.key.id")
                                .append(" = part.").append("thePersistInfo.theObjectIdentifier.id")
              .append("  AND part.iterationInfo.latest = 1")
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
        // Must resolve the same document id attribute that build(NavigatorQuery) renders, so that
        // column is resolved before building.
        query.resolveAttribute(new AttributeAlias(this.document, "thePersistInfo.theObjectIdentifier.id"));
    }

    /**
     * Returns the set of any aliases referenced in this expression.
     *
     * @return  A list of the attributes aliases referenced by this expression.
     */
    @Override
    public Set<AttributeAlias> getAttributeAliases() {
        Set<AttributeAlias> list = new HashSet<AttributeAlias>();
        // Keep in step with resolveAttributes and build. The document id is the only outer column
        // the subquery references.
        list.add(new AttributeAlias(this.document, "thePersistInfo.theObjectIdentifier.id"));
        return list;
    }

    /**
     * Returns a string representation of the expression.
     *
     * @return  A string representation of the expression.
     */
    @Override
    public String toString() {
        // Readable form for logging. The document alias is printed by name rather than as a
        // resolved column, so this text is not meant to be executed.
        StringBuilder buffer = new StringBuilder();

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(DESCRIBE_LINK.getName()).append(" describe_link, ")
                              .append(WTPART.getName()).append(" part ")
              .append("WHERE describe_link.").append("roleBObjectRef.key.id")
                            .append(" = ").append(this.document).append(".")
                                              .append("thePersistInfo.theObjectIdentifier.id")
              .append("  AND describe_link.").append("roleAObjectRef.key.id")
                                .append(" = part.").append("thePersistInfo.theObjectIdentifier.id")
              .append("  AND part.iterationInfo.latest = 1")
              .append(")");

        return buffer.toString();
    }
}
