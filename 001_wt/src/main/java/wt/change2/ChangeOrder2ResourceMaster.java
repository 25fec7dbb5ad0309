/*
 * Master object for change-order resource iterations; its factory constructs an instance and runs
 * initialize.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;

import wt.util.WTException;

@GenAsPersistable(
	superClass=ChangeItemResourceMaster.class
)
public class ChangeOrder2ResourceMaster extends _ChangeOrder2ResourceMaster {
	
	static final long serialVersionUID = 1;
	/**
	 * Call this factory rather than the constructor so that superclass initialization runs.
	 */
	public static ChangeOrder2ResourceMaster newChangeOrder2ResourceMaster() throws WTException {
		ChangeOrder2ResourceMaster instance=new ChangeOrder2ResourceMaster();
		instance.initialize();
		return instance;
	}
	@Override
	protected void initialize() throws WTException {
		super.initialize();
	}
}
