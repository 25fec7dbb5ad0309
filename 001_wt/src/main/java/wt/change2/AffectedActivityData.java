/*
 * A persisted link that ties a ChangeActivity2 (role A) to a Changeable2 (role B) and carries
 * inventory, on-order and finished dispositions, a disposition comment and a change intent. New
 * links come from newAffectedActivityData. The two readVersion methods restore instances written
 * in earlier externalized layouts, one per UID listed in the annotation's versions array. Each of
 * them optionally reads superclass state first and then reads its own fields in a fixed order.
 */
package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.fc.EnumeratedTypeUtil;
import wt.iba.value.AttributeContainer;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.vc.VersionToObjectLink;

/**
 * The versions array must match the UIDs embedded in the readVersion method names. compositeIndex3
 * indexes the class name of role B's reference, and dispositionComments is capped at 2000
 * characters.
 */
@GenAsBinaryLink(superClass = VersionToObjectLink.class, interfaces = { ChangeLinkViewable.class,
		RelatedProductData.class, Typed.class, AssociationConstrainable.class,
		AffectedActivityDataTypeInterface.class }, extendable = true, versions = {
		5014801197769999759L, -5809138603170328414L }, properties = {
				@GeneratedProperty(name = "dispositionComments", type = String.class, javaDoc = "Comment field to describe the dispositions.", constraints = @PropertyConstraints(upperLimit = 2000)),
				@GeneratedProperty(name = "theInventoryDisposition", type = InventoryDisposition.class),
				@GeneratedProperty(name = "theOnOrderDisposition", type = InventoryDisposition.class),
				@GeneratedProperty(name = "theFinishedDisposition", type = InventoryDisposition.class),
				@GeneratedProperty(name = "changeIntent", type = ChangeIntent.class) }, roleA = @GeneratedRole(name = "theChangeActivity2", type = ChangeActivity2.class, supportedAPI = SupportedAPI.PUBLIC), roleB = @GeneratedRole(name = "theChangeable2", type = Changeable2.class, supportedAPI = SupportedAPI.PUBLIC), tableProperties = @TableProperties(tableName = "AffectedActivityData", compositeIndex3 = "roleBObjectRef.key.classname"), iconProperties = @IconProperties(standardIcon = "netmarkets/images/link_object.gif", openIcon = "netmarkets/images/link_object.gif"))
public class AffectedActivityData extends _AffectedActivityData {
	static final long serialVersionUID = 1;

	/**
	 * Convenience method for instantiating AffectedActivityDatas.
	 * 
	 * @param theChangeable
	 *            the Changeable2 to be attached
	 * @param theActivity
	 *            the ChangeActivity2 linked
	 * @exception WTException
	 *                thrown if the default attributes can't be set
	 **/
	public static AffectedActivityData newAffectedActivityData(Changeable2 theChangeable, ChangeActivity2 theActivity)
			throws WTException {
		AffectedActivityData link = new AffectedActivityData();
		// The argument order is reversed from the factory's parameters: initialize takes role A
		// (the activity) first and role B (the changeable) second.
		link.initialize(theActivity, theChangeable);
		return link;
	}

	// These Typed-related members return null, and setValue discards both of its arguments, so no
	// type definition, value or flex type path is available through this class.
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

	// Restores the layout tagged 5014801197769999759L. Reads must follow the written order
	// exactly: description, comments, finished, inventory and on-order dispositions, the type
	// reference, then the attribute container. The method always returns true.
	boolean readVersion5014801197769999759L(ObjectInput input, long readUID, boolean fieldsOnly)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		// With fieldsOnly false, the superclass state is read from the stream first. With true,
		// the caller has already consumed it.
		if (!fieldsOnly)

			super_readExternal_AffectedActivityData(input);

		this.description = (String) input.readObject();
		this.dispositionComments = (String) input.readObject();

		// Each disposition is stored as a string. It is first resolved as a generic enumerated
		// type, and on WTInvalidParameterException it falls back to InventoryDisposition's own
		// conversion of the same string.
		String theFinishedDisposition = (String) input.readObject();
		try {
			this.theFinishedDisposition = ((InventoryDisposition) EnumeratedTypeUtil
					.toEnumeratedType(theFinishedDisposition));
		} catch (WTInvalidParameterException e) {
			this.theFinishedDisposition = InventoryDisposition.toInventoryDisposition(theFinishedDisposition);
		}

		String theInventoryDisposition = (String) input.readObject();
		try {
			this.theInventoryDisposition = ((InventoryDisposition) EnumeratedTypeUtil
					.toEnumeratedType(theInventoryDisposition));
		} catch (WTInvalidParameterException e) {
			this.theInventoryDisposition = InventoryDisposition.toInventoryDisposition(theInventoryDisposition);
		}

		String theOnOrderDisposition = (String) input.readObject();
		try {
			this.theOnOrderDisposition = ((InventoryDisposition) EnumeratedTypeUtil
					.toEnumeratedType(theOnOrderDisposition));
		} catch (WTInvalidParameterException e) {
			this.theOnOrderDisposition = InventoryDisposition.toInventoryDisposition(theOnOrderDisposition);
		}

		this.typeDefinitionReference = ((TypeDefinitionReference) input.readObject());

		// The attribute container is present in the stream only when the input is not a
		// PDSObjectInput, so it is read only in that case.
		if (!(input instanceof PDSObjectInput)) {

			this.theAttributeContainer = ((AttributeContainer) input.readObject());

		}

		return true;
	}

	// Restores the older layout tagged -5809138603170328414L, which holds only the description and
	// the inventory disposition. Comments, the other dispositions and the type reference keep
	// whatever values the instance already had.
	boolean readVersion_5809138603170328414L(ObjectInput input, long readUID, boolean fieldsOnly)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		if (!fieldsOnly)

			super_readExternal_AffectedActivityData(input);

		this.description = (String) input.readObject();

		String theInventoryDisposition = (String) input.readObject();
		try {
			this.theInventoryDisposition = ((InventoryDisposition) EnumeratedTypeUtil
					.toEnumeratedType(theInventoryDisposition));
		} catch (WTInvalidParameterException e) {
			this.theInventoryDisposition = InventoryDisposition.toInventoryDisposition(theInventoryDisposition);
		}

		return true;
	}
}
