/*
 * A persistable change action identified by an upper-case number of at most 45 characters and
 * holding an action state. It has foreign-key references to its owning WTChangeDirective, a
 * required addressed WTPartMaster, and an older ChangeAction it derives from. Instances come from
 * newChangeAction. setEffVector stores effectivity groups and points each one back at this action.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Changeable;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.StringCase;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.util.Vector;

import wt.eff.CalculatedEffRecordable;
import wt.eff.EffGroup;
import wt.fc.WTObject;
import wt.notify.Notifiable;
import wt.part.WTPartMaster;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.workflow.forum.SubjectOfForum;

/**
 * number is required, indexed in column CHANGEACTIONNUMBER and changeable only VIA_OTHER_MEANS.
 * The composite indexes cover the owning directive's id and the old action's id.
 */
@GenAsPersistable(superClass = WTObject.class, interfaces = { Typed.class, CalculatedEffRecordable.class,
		SubjectOfForum.class, Notifiable.class,
		wt.change2.ChangeActionTypeInterface.class }, serializable = Serialization.EXTERNALIZABLE_BASIC, properties = {
				@GeneratedProperty(name = "number", type = String.class, supportedAPI = SupportedAPI.PUBLIC, accessors = @PropertyAccessors(setExceptions = {}), constraints = @PropertyConstraints(stringCase = StringCase.UPPER_CASE, changeable = Changeable.VIA_OTHER_MEANS, upperLimit = 45, required = true), columnProperties = @ColumnProperties(index = true, columnName = "CHANGEACTIONNUMBER")),
				@GeneratedProperty(name = "theActionState", type = ActionState.class, supportedAPI = SupportedAPI.PUBLIC) }, foreignKeys = {
						@GeneratedForeignKey(name = "Action", myRoleIsRoleA = false, foreignKeyRole = @ForeignKeyRole(name = "owningChangeDirective", type = WTChangeDirective.class, supportedAPI = SupportedAPI.PUBLIC), myRole = @MyRole(name = "changeAction", supportedAPI = SupportedAPI.PUBLIC)),
						@GeneratedForeignKey(name = "Addresses", myRoleIsRoleA = false, foreignKeyRole = @ForeignKeyRole(name = "addressedPartMaster", type = WTPartMaster.class, supportedAPI = SupportedAPI.PUBLIC, constraints = @PropertyConstraints(required = true)), myRole = @MyRole(name = "changeAction", supportedAPI = SupportedAPI.PUBLIC)),
						@GeneratedForeignKey(name = "DerivedFrom", myRoleIsRoleA = false, foreignKeyRole = @ForeignKeyRole(name = "oldAction", type = ChangeAction.class, supportedAPI = SupportedAPI.PUBLIC), myRole = @MyRole(name = "newAction", supportedAPI = SupportedAPI.PUBLIC)) }, tableProperties = @TableProperties(compositeIndex1 = "owningChangeDirectiveReference.key.id", compositeIndex2 = "oldActionReference.key.id"), iconProperties = @IconProperties(standardIcon = "netmarkets/images/change_action.gif", openIcon = "netmarkets/images/change_action.gif"))
public class ChangeAction extends _ChangeAction {
	static final long serialVersionUID = 1;

	/**
	 * Convenience method for instantiating a ChangeAction.
	 * 
	 * @exception WTException
	 *                thrown if the default attributes can't be set
	 **/
	public static ChangeAction newChangeAction() throws WTException {
		ChangeAction instance = new ChangeAction();
		// initialize sets the default attributes before the instance is returned, and any failure
		// surfaces as WTException.
		instance.initialize();
		return instance;
	}

	/**
	 * Provides the identity for Action, which is its number.
	 **/
	public String getIdentity() {
		// The identity is just the number, so it is null until a number is assigned.
		return getNumber();
	}

	// These Typed-related members return null, and setValue ignores both arguments.
	public TypeDefinitionInfo getTypeDefinitionInfo() {
		return null;
	}

	public Object getValue() {
		return null;
	}

	public void setValue(String arg2, String arg3) {

	}

	public String getFlexTypeIdPath() {
		return null;
	}
	
	// The field is replaced before the loop. The null check in the loop condition makes a null
	// vector yield zero iterations. Each element is cast to EffGroup and retargeted at this
	// action, so a two-group vector calls setTarget on index 0 and then index 1. A non-EffGroup
	// element throws ClassCastException after the field is already replaced and earlier groups are
	// already retargeted.
	@Override
	public void setEffVector(Vector effVector) throws WTPropertyVetoException {
		this.effVector = effVector;
		for (int i=0; this.effVector!=null && i<this.effVector.size(); i++ ) {
			 ((EffGroup)this.effVector.elementAt(i)).setTarget(this);
		}
	}
}
