/*
 * Creates change-order resource iterations, each bound to its own master. The factory constructs
 * the object and then calls initialize, which first runs the superclass setup, then creates a new
 * master and attaches it. The annotation declares the master/iteration foreign key as required, so
 * every iteration must have a master before it is stored.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@GenAsPersistable(
	superClass=ChangeItemResource.class,
	extendable=false,
	interfaces={wt.change2.ChangeOrderIfc.class, wt.change2.FlexibleChangeOrder2.class, wt.change2.ChangeOrder2ResourceTypeInterface.class},
	foreignKeys={
		@GeneratedForeignKey(
			name="ChangeOrder2ResourceMasterIteration",
			foreignKeyRole=@ForeignKeyRole(
				name="master", 
				type=wt.change2.ChangeOrder2ResourceMaster.class,
				constraints=@PropertyConstraints(required=true),
				cascade=false
			),
			myRole=@MyRole(
				name="iteration",
				cascade=false
			)
		)
	}
)
public class ChangeOrder2Resource extends _ChangeOrder2Resource {
	static final long serialVersionUID = 1;

	// Use this factory rather than the constructor, since only initialize attaches the master.
	public static ChangeOrder2Resource newChangeOrder2Resource() throws WTException {
		ChangeOrder2Resource instance=new ChangeOrder2Resource();
		instance.initialize();
		return instance;
	}
	
	@Override
	protected void initialize() throws WTException {
		super.initialize();
		// A separate master is created for every new iteration; none are shared between calls.
		ChangeOrder2ResourceMaster master=ChangeOrder2ResourceMaster.newChangeOrder2ResourceMaster();
		try {
			this.setMaster(master);
		} catch(WTPropertyVetoException e) {
			// The veto is rethrown as a WTException to match the declared signature.
			throw new WTException(e);
		}
	}
}
