/*
 * Provides a change-request resource whose factory, newChangeRequest2Resource, constructs the
 * object and calls initialize. initialize first runs the inherited initialization and then creates
 * a new ChangeRequest2ResourceMaster and sets it as the master, so an object from this factory
 * already has its required master.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The master role is required, and neither the master nor the iteration role cascades.
 */
@GenAsPersistable(
		superClass = ChangeItemResource.class,
		extendable = false,
		interfaces={wt.change2.ChangeRequestIfc.class, wt.change2.FlexibleChangeRequest2.class, ChangeRequest2ResourceTypeInterface.class},
		foreignKeys = {
				@GeneratedForeignKey(
						name = "ChangeRequest2ResourceMasterIteration",
						foreignKeyRole = @ForeignKeyRole(
								name = "master",
								type = ChangeRequest2ResourceMaster.class,
								constraints = @PropertyConstraints(
										required = true),
								cascade = false),
						myRole = @MyRole(
								name = "iteration",
								cascade = false))}
)
public class ChangeRequest2Resource extends _ChangeRequest2Resource {

	static final long serialVersionUID = 1L;

	/**
	 * Construct an instance of ChangeRequest2Resource.
	 *
	 **/ 
	public static ChangeRequest2Resource newChangeRequest2Resource()
			throws WTException {
		ChangeRequest2Resource changerequest2resource = new ChangeRequest2Resource();
		// initialize is what attaches the master, so callers rely on this factory rather than on
		// the bare constructor.
		changerequest2resource.initialize();
		return changerequest2resource;
	}

	/**
	 * Initialize this ChangeRequest2Resource.
	 *
	 **/ 
	@Override
	protected void initialize()
			throws WTException {
		super.initialize();
		ChangeRequest2ResourceMaster master = ChangeRequest2ResourceMaster.newChangeRequest2ResourceMaster();
		try {
			// setMaster can veto with the checked WTPropertyVetoException, which is wrapped in a
			// WTException to fit the declared throws clause.
			setMaster(master);
		} catch (WTPropertyVetoException wte) {
			throw new WTException(wte);
		}

	}

}
