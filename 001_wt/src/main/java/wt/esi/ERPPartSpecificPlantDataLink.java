/*
 * Creates and types a binary link that joins an ERPMaterial (role A, declared with cardinality
 * ONE) to an ERPPartSpecificPlantData record (role B), mapped to table
 * ERPPartSpecificPlantDataLink. The annotation names the generated superclass this class extends.
 * The static factory is the way to build an instance. The typing methods return null or do
 * nothing.
 */
package wt.esi;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.type.TypeDefinitionInfo;
import wt.util.WTException;

/**
 * Role B declares no cardinality of its own, so only role A is pinned to ONE.
 */
@GenAsBinaryLink(superClass = wt.fc.ObjectToObjectLink.class, interfaces = { wt.type.Typed.class,
		wt.ufid.Federatable.class, ERPPartSpecificPlantDataLinkTypeInterface.class }, serializable = Serialization.EXTERNALIZABLE_BASIC, roleA = @GeneratedRole(name = "erpMaterial", type = wt.esi.ERPMaterial.class, supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.ONE), roleB = @GeneratedRole(name = "plantData", type = wt.esi.ERPPartSpecificPlantData.class, supportedAPI = SupportedAPI.PUBLIC), tableProperties = @TableProperties(tableName = "ERPPartSpecificPlantDataLink"))
public class ERPPartSpecificPlantDataLink extends _ERPPartSpecificPlantDataLink {

	static final long serialVersionUID = 1;

	// Takes the material and plant data in role order A then B, and passes them straight to
	// initialize.
	public static ERPPartSpecificPlantDataLink newERPPartSpecificPlantDataLink(ERPMaterial erpMaterial,
			ERPPartSpecificPlantData plantData) throws WTException {

		ERPPartSpecificPlantDataLink link = new ERPPartSpecificPlantDataLink();
		// The constructor alone sets neither role; initialize is what binds both ends.
		link.initialize(erpMaterial, plantData);

		return link;

	}

	/**
	 * - STUBED - Required Method
	 * 
	 */
	@Override
	public String getFlexTypeIdPath() {
		// Callers get null here, not a flex type path.
		return null;
	}

	/**
	 * - STUBED - Required Method
	 * 
	 */
	@Override
	public void setValue(String arg0, java.lang.String arg1) {

	}

	/**
	 * - STUBED - Required Method
	 * 
	 */
	@Override
	public Object getValue() {
		// No value is kept, so this is always null, whatever setValue was given.
		return null;
	}

	/**
	 * 
	 * @return TypeDefinitionInfo stubed
	 */
	@Override
	public TypeDefinitionInfo getTypeDefinitionInfo() {

		// Always null, so any caller asking for a type definition must handle null.
		return null;
	}

}
