package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.vc.ObjectToVersionLink;

/**
 * Links supporting material (role A) to the change item it supports (role B). The link may also
 * name the affected data the material is about.
 */
@GenAsBinaryLink(superClass = ObjectToVersionLink.class,
		roleA = @GeneratedRole(name = "supportingMaterial", type = SupportingMaterial.class, supportedAPI = SupportedAPI.PUBLIC),
		roleB = @GeneratedRole(name = "changeItem", type = VersionableChangeItem.class, supportedAPI = SupportedAPI.PUBLIC),
		properties = { @GeneratedProperty(name = "affectedDataReference", type = ObjectReference.class) })
public class SupportingDataFor extends _SupportingDataFor {
	static final long serialVersionUID = 1;

	public static SupportingDataFor newSupportingDataFor(SupportingMaterial material, VersionableChangeItem changeItem) throws WTException {
		SupportingDataFor link = new SupportingDataFor();
		link.initialize(material, changeItem);
		return link;
	}
}
