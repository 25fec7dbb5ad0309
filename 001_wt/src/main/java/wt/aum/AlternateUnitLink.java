/*
 * Defines a persisted binary link that ties exactly one AlternateUnitAssignable (role A,
 * cardinality one) to an AlternateUnitOfMeasure (role B), stored in the AlternateUnitLink table
 * and externalized in the basic form. The generated superclass named in the annotation carries the
 * role fields, while this class adds a static factory and the Typed accessors.
 */
package wt.aum;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.ObjectToObjectLink;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;

@GenAsBinaryLink(superClass = ObjectToObjectLink.class,
				interfaces = {Typed.class, AlternateUnitLinkTypeInterface.class},
				serializable = Serialization.EXTERNALIZABLE_BASIC,
				roleA = @GeneratedRole(name = "alternateUnitAssignable", type = AlternateUnitAssignable.class,
										cardinality = Cardinality.ONE),
				roleB = @GeneratedRole(name = "alternateUnit",
										type = AlternateUnitOfMeasure.class),
				tableProperties = @TableProperties(tableName = "AlternateUnitLink"))
public class AlternateUnitLink extends _AlternateUnitLink {

	// Builds a new link and hands both ends to the inherited initialize, so callers get a link
	// with both roles supplied rather than an empty instance.
	public static AlternateUnitLink newAlternateUnitLink(AlternateUnitAssignable assignable, AlternateUnitOfMeasure measure)
		throws WTException {
        AlternateUnitLink link = new AlternateUnitLink();
        link.initialize(assignable, measure);
        return link;
	}

	// The Typed accessors here return null or do nothing, so no type information or value is
	// carried by the link itself.
	public TypeDefinitionInfo getTypeDefinitionInfo() {
		return null;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(String s, String s1) {
	}

	public String getFlexTypeIdPath() {
		return null;
	}

    static final long serialVersionUID = 1L;
}
