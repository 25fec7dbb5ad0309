package wt.epm.navigator;

import java.util.Collections;
import java.util.Set;

import wt.epm.navigator.query.NavigatorQuery;
import wt.util.WTException;

/**
* AttributeAlias implementation.
* 
* @see NavigatorQuery
*/
public class AttributeAlias implements Attribute {
    /**
     * Pairs a class alias with an optional attribute name; a null name stands for the whole
     * object.
     */
    private ClassAlias alias;
    private String attributeName;

    /**
    * Creates an <code>AttributeAlias</code> representing an object alias.
    * 
    * @param    alias
    *                   the class alias owning the attribute.
    */
    public AttributeAlias(ClassAlias alias) {
        // A null attribute name makes this an object alias.
        this(alias, null);
    }

    /**
    * Creates an <code>AttributeAlias</code> representing an attribute alias.
    * 
    * @param    alias
    *                   the class alias owning the attribute.
    * @param    attributeName
    *                   the attribute name or <code>null</code> to represent an object alias.
    */
    public AttributeAlias(ClassAlias alias, String attributeName) {
        this.alias = alias;
        this.attributeName = attributeName;
    }

    /**
    * Returns the class alias owning the attribute.
    * 
    * @return the class alias.
    */
    public ClassAlias getClassAlias() {
        return alias;
    }

    /**
    * Returns the attribute name or <code>null</code> if the attribute
    * represents a class alias.
    * 
    * @return the attribute name or <code>null</code>.
    */
    public String getAttributeName() {
        return attributeName;
    }

    /**
    * Indicates if the attribute represents an object alias.
    * 
    * @return
    *             <code>true</code> if the attribute represents an object
    *             alias, <code>false</code> otherwise.
    */
    public boolean isAPersistable() {
        return null == attributeName;
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public AttributeAlias duplicate() {
        // The copy shares the same ClassAlias instance.
        return new AttributeAlias(alias, attributeName);
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public void build(BuildContext buildContext, StringBuilder output) throws WTException {
        // The output is "<build-context alias>.<attribute>".
        output.append(buildContext.getAlias(alias));
        if (attributeName != null) {
            output.append('.');
            output.append(attributeName);
        }
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public void build(NavigatorQuery query, StringBuilder output) throws WTException {
        // Resolution comes first, because a role classname attribute may be emitted as a literal
        // instead of a column.
        AttributeAlias resolved = query.resolveAttribute(this);
        if (resolved.isRoleClassName()) {
            resolved.buildRoleClassName(query, output);
        } else {
            resolved.buildAttributeAlias(query, output);
        }
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public AttributeAlias resolve(NavigatorQuery query) throws WTException {
        return query.resolveAttribute(this);
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public Set<AttributeAlias> getAttributeAliases() {
        // The only alias this attribute depends on is itself.
        return Collections.singleton(this);
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public boolean isViable(NavigatorQuery query) {
        return alias.isViable(query);
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    public String build(NavigatorQuery query) throws WTException {
        StringBuilder output = new StringBuilder();
        build(query, output);
        return output.toString();
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    @Override
    public boolean equals(Object o) {
        // Equal only when the aliases are equal and both names are null or both are non-null and
        // equal. This matches hashCode.
        if (o instanceof AttributeAlias) {
            AttributeAlias otherAttribute = (AttributeAlias) o;
            if (alias.equals(otherAttribute.alias)) {
                if (null == attributeName && null == otherAttribute.attributeName) {
                    return true;
                } else if (attributeName != null && otherAttribute.attributeName != null) {
                    return attributeName.equals(otherAttribute.attributeName);
                }
            }
        }

        return false;
    }

    /**
    * Implement the <code>Attribute</code> interface.
    */
    @Override
    public int hashCode() {
        // Example: an alias hash of 5 with a name hash of 7 gives 5 * 37 + 7 = 192. A null name
        // gives the alias hash alone.
        return null == attributeName ? alias.hashCode() : alias.hashCode() * 37 + attributeName.hashCode();
    }

    /**
    * Used by logging frameworks.
    * 
    * @return a representation string for the object.
    */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        // Uses the alias name rather than a query-resolved alias, so the output does not depend on
        // a query.
        out.append(alias.getName());
        if (attributeName != null) {
            out.append('.').append(attributeName);
        }

        return out.toString();
    }

    private boolean isRoleClassName() {
        if (null == attributeName) {
            return false;
        }
        // Only the two link-role classname attributes qualify.
        return "roleAObjectRef.key.classname".equals(attributeName) || "roleBObjectRef.key.classname".equals(attributeName);
    }

    private void buildAttributeAlias(NavigatorQuery query, StringBuilder output) throws WTException {
        // Without an attribute name, only the POM alias is emitted, standing for the whole object.
        output.append(query.getPOMAlias(alias));
        if (attributeName != null) {
            output.append('.').append(attributeName);
        }
    }

    private void buildRoleClassName(NavigatorQuery query, StringBuilder output) throws WTException {
        Set<Class<?>> subClasses = Collections.emptySet();
        if ("roleAObjectRef.key.classname".equals(attributeName) || "roleBObjectRef.key.classname".equals(attributeName)) {
            // The boolean is true for role A and false for role B.
            subClasses = NavigatorUtils.getSubClasses(NavigatorUtils.getRoleClass(query.getFromClass(getClassAlias()).getObjectClass(),
                    "roleAObjectRef.key.classname".equals(attributeName)));
        }

        // When exactly one subclass is returned, the class name is emitted as a quoted literal,
        // for example 'a.b.C'. Otherwise the column reference is emitted.
        if (1 == subClasses.size()) {
            output.append('\'').append(subClasses.iterator().next().getName()).append('\'');
        } else {
            buildAttributeAlias(query, output);
        }
    }
}
