package wt.epm.navigator.filter;

import java.util.HashSet;
import java.util.Set;

import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
 * This class is a WHERE Expression used to filter versioned objects which has no later version.<br>
 * <br><br>
 * The SQL syntax is:
 * <pre>
 * [NOT] EXISTS ( SELECT 1
 *     FROM &lt;versioned_object&gt; later_version
 *   WHERE later_version.masterReference.key.id = &lt;versioned_object&gt;.masterReference.key.id
 *     AND later_version.versionInfo.identifier.versionSortId > &lt;versioned_object&gt;.versionInfo.identifier.versionSortId

 * )
 * </pre>
 */
public class IsLatestVersion extends AbstractExpression {

    // Constants
    private static final String MASTER_REFERENCE = "masterReference.key.id";
    /**
     * Each constant is used both as the inner later_version column and as the resolved outer
     * column, so both must exist on the versioned class. The subquery scans the class registered
     * for the alias in the query's FROM clause, comparing versions only within the same master.
     */
    private static final String VERSION_SORT_ID  = "versionInfo.identifier.versionSortId";

    // Attributes
    private ClassAlias versionedObject;    // The ClassAlias of an EPMDocument
    /**
     * Inverted compared with the other filters. False emits NOT EXISTS: no later version exists,
     * so the object is the latest. True emits EXISTS and keeps only superseded versions.
     */
    private boolean    negate;             // Is the inner EXISTS operator negated


    /**
     * Instantiates a new IsLatestVersion expression.
     *
     * @param   versionedObject
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     */
    public IsLatestVersion(ClassAlias versionedObject) {
        this.versionedObject = versionedObject;
        this.negate          = false;
    }

    /**
     * Creates and returns a copy of this expression.
     *
     * @return  A copy of this expression.
     */
    @Override
    public IsLatestVersion duplicate() {
        // Copies through the protected empty constructor. The ClassAlias is shared with the
        // original.
        IsLatestVersion copy = new IsLatestVersion();
        copy.versionedObject = this.versionedObject;
        copy.negate          = this.negate;
        return copy;
    }


    /**
     * Instantiates a new empty IsLatestVersion expression.
     */
    protected IsLatestVersion() {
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
                + "supported for IsLatestVersion class");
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
        AttributeAlias master_id  = new AttributeAlias(this.versionedObject, MASTER_REFERENCE);
        // Example: one master has versions with sort ids 1, 2 and 3. Only 3 has no row with a
        // greater sort id, so it passes; when negated, 1 and 2 pass. Versions with equal sort ids
        // do not exclude each other, because the comparison is strict.
        AttributeAlias version_id = new AttributeAlias(this.versionedObject, VERSION_SORT_ID);

        // Get the class name the versioned object
        Class<?> objectClass = query.getFromClass(this.versionedObject).getObjectClass();


        // Append the query syntax
        buffer.append((this.negate ? " EXISTS " : " NOT EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(objectClass.getName()).append(" later_version ")
              .append("WHERE later_version.").append(MASTER_REFERENCE).append(" = ").append(master_id.build(query))
              .append("  AND later_version.").append(VERSION_SORT_ID).append(" > ").append(version_id.build(query))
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
        // Both outer columns are resolved because build(NavigatorQuery) renders both the master
        // reference and the sort id.
        query.resolveAttribute(new AttributeAlias(this.versionedObject, MASTER_REFERENCE));
        query.resolveAttribute(new AttributeAlias(this.versionedObject, VERSION_SORT_ID));
    }

    /**
     * Returns the set of any aliases referenced in this expression.
     *
     * @return  A list of the attributes aliases referenced by this expression.
     */
    @Override
    public Set<AttributeAlias> getAttributeAliases() {
        Set<AttributeAlias> list = new HashSet<AttributeAlias>();
        list.add(new AttributeAlias(this.versionedObject, MASTER_REFERENCE));
        list.add(new AttributeAlias(this.versionedObject, VERSION_SORT_ID));
        return list;
    }

    /**
     * Returns a string representation of the expression.
     *
     * @return  A string representation of the expression.
     */
    @Override
    public String toString() {
        // Readable form. The class appears as the <alias class> placeholder because finding it
        // needs a query.
        StringBuilder buffer = new StringBuilder();

        // Append the query syntax
        buffer.append((this.negate ? " EXISTS " : " NOT EXISTS "))
              .append("( SELECT 1 ")
              .append("    FROM <").append(this.versionedObject).append(" class> later_version")
              .append("   WHERE later_version.").append(MASTER_REFERENCE).append(" = ")
                                                        .append(this.versionedObject).append(".")
                                                        .append(MASTER_REFERENCE)
              .append("     AND later_version.").append(VERSION_SORT_ID).append(" > ")
                                                .append(this.versionedObject).append(".")
                                                .append(VERSION_SORT_ID)
              .append(")");

        return buffer.toString();
    }
}
