/*
 * Links a change activity (role A) to a changeable object (role B) and can record a target
 * lifecycle transition. The factory passes both ends to initialize. setEffVector stores
 * effectivity groups and points each one back at this record. Two readVersion methods restore the
 * fields for the two stored layouts listed in the annotation's versions. The choice of layout
 * follows from the version read from the stream.
 */
package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.Vector;

import wt.eff.EffGroup;
import wt.iba.value.AttributeContainer;
import wt.lifecycle.Transition;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionToObjectLink;

/**
 * These version ids correspond to readVersion_4004428597344319964L (the negative id) and
 * readVersion8717412865365278495L.
 */
@GenAsBinaryLink (
	versions={-4004428597344319964L, 8717412865365278495L},
	iconProperties=@IconProperties (
		standardIcon="netmarkets/images/link_object.gif",
		openIcon="netmarkets/images/link_object.gif"
	),
	superClass=VersionToObjectLink.class,
	roleA=@GeneratedRole (
		name="theChangeActivity2",
		type=wt.change2.ChangeActivity2.class,
		supportedAPI=SupportedAPI.PUBLIC
	),
	roleB=@GeneratedRole (
		name="theChangeable2",
		type=wt.change2.Changeable2.class,
		supportedAPI=SupportedAPI.PUBLIC
	),
	interfaces={wt.change2.ChangeRecordIfc.class, wt.change2.RelatedProductData.class, wt.change2.ChangeLinkViewable.class, Typed.class, AssociationConstrainable.class, wt.change2.ChangeRecord2TypeInterface.class},
	tableProperties=@TableProperties (
		tableName="ChangeRecord2",
		compositeIndex3="roleBObjectRef.key.classname"
	),
	properties={
		@GeneratedProperty (
			name="targetTransition",
			type=Transition.class,
			supportedAPI=SupportedAPI.PUBLIC
		)
	},
	extendable=true
)
public class ChangeRecord2 extends _ChangeRecord2 {
	static final long serialVersionUID = 1;

	// The arguments arrive as (changeable, activity) but initialize takes (activity, changeable),
	// matching role A for the activity and role B for the changeable.
	public static ChangeRecord2 newChangeRecord2(Changeable2 changeable, ChangeActivity2 activity) throws WTException
	{
		ChangeRecord2 instance = new ChangeRecord2();
		instance.initialize(activity, changeable);
		return instance;
	}

	/**
	* This setter for attributes of type java.util.Vector.
	* @param effVector The effectivity group vector.
	* @exception wt.util.WTPropertyVetoException
	**/
	@Override
	public void setEffVector(Vector effVector) throws WTPropertyVetoException
	{
		// The vector is stored before the loop, so a null argument clears the field and the loop
		// body never runs.
		this.effVector = effVector;

		// Every element must be an EffGroup or the cast fails. For example, a vector of two groups
		// leaves both with this record as their target.
		for (int i = 0; ((this.effVector != null) && (i < this.effVector.size())); i++)
			((EffGroup)this.effVector.elementAt(i)).setTarget(this) ;
	}

	public TypeDefinitionInfo getTypeDefinitionInfo()
	{
		return null;
	}
	
	public Object getValue()
	{
		return null;
	}
	
	public void setValue(String name,String value)
	{}
	
	public String getFlexTypeIdPath()
	{
		return null;
	}

	// If occurrenceFlag is false, the superclass fields are read first. Then description and
	// typeDefinitionReference are read in that order, which must match the order in which they
	// were written.
	boolean readVersion_4004428597344319964L( ObjectInput input, long version, boolean occurrenceFlag) throws IOException, ClassNotFoundException {
		
		// _ChangeRecord2
		
		if(!occurrenceFlag) {
			super_readExternal_ChangeRecord2(input);
		}
		
		// ChangeRecord2
		description= (String)input.readObject();
		typeDefinitionReference= (TypeDefinitionReference)input.readObject();
		
		// Effectivity groups and the attribute container are in the stream only when it is not a
		// PDSObjectInput, so for that input type both fields are left untouched.
		if (!(input instanceof PDSObjectInput))
		{
			effVector = (Vector)input.readObject();
			theAttributeContainer = (AttributeContainer)input.readObject();
		}
		return true;
	}
	
	// This layout stores no typeDefinitionReference or attribute container. Only description, and
	// for non-PDS input the effectivity vector, follow the superclass fields.
	boolean readVersion8717412865365278495L( ObjectInput input, long version, boolean occurrenceFlag) throws IOException, ClassNotFoundException {
		
		// _ChangeRecord2
		
		if(!occurrenceFlag) {
			super_readExternal_ChangeRecord2(input);
		}
		
		// ChangeRecord2
		description= (String)input.readObject();
		
		if (!(input instanceof PDSObjectInput))
			effVector = (Vector)input.readObject();
		return true;
	}
}
