package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.archive.Archiveable;
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * WTAssociation between a Change Request and a Change Order.
 *
 **/

@Deprecated
@GenAsBinaryLink(superClass = LegacyChangeLink.class, interfaces = { AddressedByIfc.class, Archiveable.class,
		Federatable.class }, extendable = true, roleA = @GeneratedRole(name = "theChangeRequest2", type = ChangeRequest2.class, supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.ONE_TO_MANY), roleB = @GeneratedRole(name = "theChangeOrder2", type = ChangeOrder2.class, supportedAPI = SupportedAPI.PUBLIC), tableProperties = @TableProperties(tableName = "AddressedBy2"))
public class AddressedBy2 extends _AddressedBy2 {
	static final long serialVersionUID = 1;

	/**
	 * Convenience method to instantiate an AddressedBy2 link.
	 * 
	 * @deprecated
	 * @param theCR
	 *            the ChangeRequest2 to link
	 * @param theCO
	 *            the ChangeOrder2 to link
	 * @return an instance of the AddressedBy2 link
	 * @exception WTException
	 *                thrown if the default attributes can't be set
	 **/
	@Deprecated
	public static AddressedBy2 newAddressedBy2(ChangeRequest2 theCR, ChangeOrder2 theCO) throws WTException {
		AddressedBy2 link = new AddressedBy2();
		// The request goes first and the order second, because roleA is theChangeRequest2 and
		// roleB is theChangeOrder2. Swapping the arguments would store each object in the other's
		// role.
		link.initialize(theCR, theCO);
		return link;
	}

}
