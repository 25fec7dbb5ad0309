/*
 * Serializable holder for change-order resource type information, stored with the basic
 * externalizable format; the factory builds an instance and calls initialize.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

@GenAsObjectMappable(
	serializable=Serialization.EXTERNALIZABLE_BASIC
)
public class ChangeOrder2ResourceTypeInfo extends _ChangeOrder2ResourceTypeInfo {
	
	static final long serialVersionUID = 1;
	public static ChangeOrder2ResourceTypeInfo newChangeOrder2ResourceTypeInfo() throws WTException {
		ChangeOrder2ResourceTypeInfo instance=new ChangeOrder2ResourceTypeInfo();
		instance.initialize();
		return instance;
	}
	/**
	 * Empty, so initialize adds no state here beyond construction.
	 */
	protected void initialize() throws WTException {  }
}
