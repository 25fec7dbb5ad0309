/*
 * Serializable holder for change-process link type information, stored with the basic
 * externalizable format; the factory constructs an instance and then calls initialize.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.util.WTException;

@GenAsObjectMappable(
	serializable=Serialization.EXTERNALIZABLE_BASIC,
	properties={
	}
)
public class ChangeProcessLinkTypeInfo extends _ChangeProcessLinkTypeInfo {
	
	static final long serialVersionUID = 1;
	public static ChangeProcessLinkTypeInfo newChangeProcessLinkTypeInfo() throws WTException {
		ChangeProcessLinkTypeInfo instance=new ChangeProcessLinkTypeInfo();
		instance.initialize();
		return instance;
	}
	public static final int STRING_COLUMN_SIZE = 500;
	// Empty, so initialize adds no state here.
	protected void initialize() throws WTException {  }
}
