package wt.epm.navigator.filter;

import java.util.HashSet;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.navigator.AttributeAlias;
import wt.epm.navigator.BuildContext;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Constant;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.workspaces.EPMAsStoredConfig;
import wt.epm.workspaces.EPMAsStoredMember;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerRef;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.BaselineMember;

/**
 * This class is a WHERE Expression used to filter objects existing in a baseline.<br><br>
 * The SQL syntax is:<br>
 * <pre>
 * [NOT] EXISTS ( SELECT 1
 *     FROM wt.vc.baseline.BaselineMember no descendants bl
 *   WHERE &lt;class&gt;.id = bl.bid
 *     AND bl.aid = :&lt;param_name&gt;
 * )
 * </pre>
 */
public class InBaseline extends AbstractExpression {

    // Constants
    private static final Class<? extends BinaryLink> BASELINE_MEMBER    = BaselineMember.class;
    /**
     * Routed through the raw Class type so EPMAsStoredMember.class can be held as a BinaryLink
     * class. The suppressed warnings cover that unchecked cast. getLinkClass picks this table for
     * as-stored configurations.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static final Class<? extends BinaryLink> AS_STORED_MEMBER   = (Class<? extends BinaryLink>) (Class) EPMAsStoredMember.class;

    // Attributes
    private ClassAlias       object;        // The object to filter the baseline membership
    /**
     * Only the OID is kept, not the baseline object. Its class name decides the member link class,
     * and its id is the value matched against bl.aid.
     */
    private ObjectIdentifier baseline;      // The OID of the baseline
    private boolean          negate;        // Is the EXISTS operator negated
    /**
     * Read only by toString. Every public constructor sets it, and duplicate copies it.
     */
    private String           description;   // Optional description


    /**
     * Instantiates a new InBaseline expression using an EPMWorkspace checkpoint.
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     * @param   workspace
     *          The workspace to generate a <i>name of...</i> sentence to describe this expression.
     */
    public InBaseline(ClassAlias object, EPMWorkspace workspace) {
        // The workspace must have a checkpoint reference whose key is an ObjectIdentifier. The key
        // is read once here, so later checkpoint changes do not affect this expression.
        this(object, (ObjectIdentifier) workspace.getCheckpointReference().getKey());
        // Set after this(...) because the delegating call must come first. It renders as
        // <workspace>.checkpoint.
        this.description = generateDescription(workspace, "checkpoint");
    }

    /**
     * Instantiates a new InBaseline expression using a managed Baseline.
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     * @param   baseline
     *          The managed baseline to filter objects from.
     */
    public InBaseline(ClassAlias object, Baseline baseline) {
        this(object, PersistenceHelper.getObjectIdentifier(baseline));
        this.description = generateDescription(baseline, "");
    }

    /**
     * Instantiates a new InBaseline expression using an EPMAsStoredConfiguration.
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     * @param   epmDocument
     *          A selected EPMDocument to read the baseline from.
     * @throws  WTException
     */
    public InBaseline(ClassAlias object, EPMDocument epmDocument) throws WTException {
        // The document's as-stored configuration key becomes the baseline. When that OID's class
        // is EPMAsStoredConfig, getLinkClass selects EPMAsStoredMember instead of BaselineMember.
        this(object, (ObjectIdentifier) epmDocument.getAsStoredConfigReference().getKey());
        this.description = generateDescription(epmDocument, "as_stored_config");
    }

    /**
     * Instantiates a new InBaseline expression using a folder/project (sandbox).
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     * @param   container
     *          A sandbox to read the baseline from.
     * @throws  WTException
     */
    public InBaseline(ClassAlias object, WTContainerRef container) throws WTException {
        // The sandbox baseline is looked up once, when the expression is created, and only its OID
        // is kept.
        this(object, PersistenceHelper.getObjectIdentifier(SandboxHelper.service.getSandboxBaseline(container)));
        this.description = generateDescription(container);
    }

    /**
     * Instantiates a new InBaseline expression.
     *
     * @param   object
     *          A &lt;class&gt; alias mapping to the WHERE EXPRESSION clause.
     * @param   baseline
     *          The OID of the baseline.
     */
    private InBaseline(ClassAlias object, ObjectIdentifier baseline) {
        this.object   = object;
        this.baseline = baseline;
        this.negate   = false;
    }

    /**
     * Creates and returns a copy of this expression.
     *
     * @return  A copy of this expression.
     */
    @Override
    public InBaseline duplicate() {
        // Goes through the private constructor, then copies description and negate. The ClassAlias
        // and OID are shared with the original.
        InBaseline copy = new InBaseline(this.object, this.baseline);
        copy.description = this.description;
        copy.negate      = this.negate;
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
        // The name is generated before the text is appended and bound afterwards, so the
        // :placeholder and its value use the same name.
        String parameter = buildContext.getBuilder().generateParamaterName();

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(getLinkClass().getName()).append(" no descendants bl ")
              .append("WHERE ").append(buildContext.getAlias(this.object))
                            .append(".id = bl.bid")
              .append("  AND bl.aid = :").append(parameter)
              .append(")");

        // Add the query parameter
        buildContext.getBuilder().addParameterValue(parameter, this.baseline);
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
        // An alias with no attribute stands in the position that toString prints as <name>.id.
        AttributeAlias alias      = new AttributeAlias(this.object);
        // The native builder inlines the baseline id as a constant instead of binding a parameter.
        Constant       identifier = new Constant(Long.valueOf(this.baseline.getId()));

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(getLinkClass().getName()).append(" no descendants bl ")
              .append("WHERE ").append(alias.build(query))
                            .append(" = bl.bid")
              .append("  AND bl.aid = ").append(identifier.build(query))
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
        // Readable form only. The baseline is shown by its description rather than its id, so this
        // text is not executable.
        StringBuilder buffer = new StringBuilder();

        // Append the query syntax
        buffer.append((this.negate ? " NOT EXISTS " : " EXISTS "))
              .append("( SELECT 1 ")
              .append("FROM ").append(getLinkClass().getName()).append(" no descendants bl ")
              .append("WHERE ").append(this.object.getName()).append(".id = bl.bid")
              .append("  AND bl.aid = ").append((this.description != null ? this.description
                                                                         : generateDefaultDescription()))
              .append(")");

        return buffer.toString();
    }

    /**
     * Retrieves the pseudo-class of the baseline <tt>baseline_member</tt> (non-Javadoc).
     *
     * @return  The link class of the <tt>baseline_member</tt> table.
     */
    private Class<? extends BinaryLink> getLinkClass() {
        // Decided by the class name of the stored OID. An EPMAsStoredConfig baseline reads from
        // EPMAsStoredMember, and every other baseline from BaselineMember. The choice is
        // re-evaluated on every build and toString call.
        return (this.baseline.getClassname().equals(EPMAsStoredConfig.class.getName()) ? AS_STORED_MEMBER
                                                                                       : BASELINE_MEMBER);
    }

    /**
     * Generates an English description based on a persistable object.
     *
     * @param   persistable
     *          The persistable to generate a description from.
     * @param   column
     *          The baseline column as a string (suffix).
     */
    private static String generateDescription(Persistable persistable, String column) {
        StringBuilder buffer = new StringBuilder();

        // Construct the string
        buffer.append("<").append(EPMLogHelper.toString(persistable)).append(">");

        // Concatenate a column (optional)
        if(column != null && !column.isEmpty()) {
            // A null or empty column adds nothing. So the Baseline constructor's "" yields just
            // <baseline>, while "checkpoint" yields <workspace>.checkpoint.
            buffer.append(".").append(column);  // Simulate column reference
        }

        return buffer.toString();
    }

    /**
     * Generates an English description based on a selected container and baseline.
     *
     * @param   container
     *          The workspace selected to retrieve baseline membership from.
     */
    private static String generateDescription(WTContainerRef container) {
        // Renders as <name (oid)>.baseline, naming the container and the sandbox baseline it
        // stands for.
        StringBuilder buffer = new StringBuilder();

        // Construct the string
        buffer.append("<").append(container.getName()).append(" (").append(EPMLogHelper.toString((ObjectIdentifier) container.getKey())).append(")").append(">")
              .append(".baseline");

        return buffer.toString();
    }

    /**
     * Generates an English description based on the OID of the baseline.
     */
    private String generateDefaultDescription() {
        StringBuilder buffer = new StringBuilder();

        // Construct the string
        buffer.append("<").append(EPMLogHelper.toString(this.baseline)).append(">");

        return buffer.toString();
    }
}
