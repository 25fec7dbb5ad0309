/*
 * A many-to-many link from a parent FlexibleChangeItem (role A) to a child FlexibleChangeItem
 * (role B). One factory builds an empty link and the other sets both ends through initialize.
 * requireFlexibleRoles answers false, so unlike what the role descriptions say, the link itself
 * does not report that its ends must be flexible.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import wt.util.WTException;

@GenAsBinaryLink (
	superClass=FlexibleChangeLink.class,
	interfaces={wt.change2.ChangeReferenceLinkTypeInterface.class},
	roleA=@GeneratedRole (
		name="parent",
		type=wt.change2.FlexibleChangeItem.class,
		supportedAPI=SupportedAPI.PUBLIC,
		cardinality=Cardinality.MANY,
		javaDoc="Parent change object (must have attribute FlexibleChangeItem.flexible = true).",
		accessors=@PropertyAccessors(setExceptions={})
	),
	roleB=@GeneratedRole (
		name="child",
		type=wt.change2.FlexibleChangeItem.class,
		supportedAPI=SupportedAPI.PUBLIC,
		cardinality=Cardinality.MANY,
		javaDoc="Child change object (must have attribute FlexibleChangeItem.flexible = true).",
		accessors=@PropertyAccessors(setExceptions={})
	),
	extendable=false
)
public final class ChangeReferenceLink extends _ChangeReferenceLink {
	static final long serialVersionUID=1;
	
	public static ChangeReferenceLink newChangeReferenceLink() throws WTException {
		ChangeReferenceLink instance=new ChangeReferenceLink();
		instance.initialize();
		return instance;
	}
	
	// Parent becomes role A and child becomes role B. Swapping the arguments reverses the link's
	// direction.
	public static ChangeReferenceLink newChangeReferenceLink( FlexibleChangeItem parent, FlexibleChangeItem child )
		throws WTException {
		ChangeReferenceLink instance=new ChangeReferenceLink();
		instance.initialize(parent, child);
		return instance;
	}

	// Always false, whatever the state of the link or its ends.
	@Override
	public final boolean requireFlexibleRoles() {
		return false;
	}

}
