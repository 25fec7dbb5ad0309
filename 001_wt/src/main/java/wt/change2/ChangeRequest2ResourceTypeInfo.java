/*
 * Serves as the value type of the typeInfoChangeRequest2Resource property declared in
 * ChangeRequest2ResourceTypeInterface, and is stored with basic externalizable serialization.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

@GenAsObjectMappable(
		serializable = Serialization.EXTERNALIZABLE_BASIC)

public class ChangeRequest2ResourceTypeInfo
		extends _ChangeRequest2ResourceTypeInfo {

	static final long serialVersionUID = 1;

	/**
	 * Construct an instance of ChangeRequest2ResourceTypeInfo.
	 *
	 **/ 
	public static ChangeRequest2ResourceTypeInfo newChangeRequest2ResourceTypeInfo()
			throws WTException {
		// Because initialize is empty, the factory returns the same state the constructor gives.
		ChangeRequest2ResourceTypeInfo changerequest2resourcetypeinfo = new ChangeRequest2ResourceTypeInfo();
		changerequest2resourcetypeinfo.initialize();
		return changerequest2resourcetypeinfo;
	}

	/**
	 * Initialize this ChangeRequest2ResourceTypeInfo.
	 *
	 **/ 
	protected void initialize()
			throws WTException {

	}

}
