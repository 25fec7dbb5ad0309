/*
 * Persistent counter record for one Trackable. It holds an int count and a required reference to
 * the Trackable it belongs to. A composite unique constraint on the trackable's id permits at most
 * one counter row per Trackable. Each factory creates an instance and calls the matching
 * initialize, which sets the reference and then the starting count. readVersion restores the same
 * fields when the object is read back from serialized input.
 */
package wt.epm.workspaces;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.IOException;
import java.io.ObjectInput;

import wt.epm.interfaces.Trackable;
import wt.fc.InvalidAttributeException;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * <p>Title:       EPMUpdateCounter.java</p>
 * <p>Description: wt.epm.workspaces.EPMUpdateCounter class implementation.</p>
 * <p>Type explanation:
 * 
 * The EPMUpdateCounter simple persistent for maintaining EPM Updates per Trackable
 * </p>
 */
@GenAsPersistable(versions = 4456067398678595152L, 
	properties = {
				  @GeneratedProperty(name = "counter", type = int.class, accessors = {@PropertyAccessors(setAccess = SetAccess.PRIVATE)})
				}, 
				  foreignKeys = {
		                @GeneratedForeignKey( foreignKeyRole= @ForeignKeyRole(name = "trackable", type = Trackable.class, constraints = @PropertyConstraints(required = true)),
							myRole = @MyRole(name = "updateCounter", cardinality = Cardinality.ZERO_TO_ONE, cascade = true))
		                }, 
				  tableProperties = @TableProperties(compositeUnique1="+trackableReference.key.id")
				)
public class EPMUpdateCounter extends
		_EPMUpdateCounter {
	
	/**
	 * serialVersionUID
	 */
	static final long serialVersionUID = 1L;

	// Creates a counter that starts at zero for the given trackable. A veto on the reference
	// reaches the caller as a WTException.
	public static EPMUpdateCounter newEPMUpdateCounter(ObjectReference trackable) throws WTException {
		EPMUpdateCounter updateCounter = new EPMUpdateCounter();
		updateCounter.initialize(trackable);
		return updateCounter;
	}

	// Works like the one-argument factory but seeds the count, so passing 5 makes 5 the starting
	// value.
	public static EPMUpdateCounter newEPMUpdateCounter(ObjectReference trackable, int counter) throws WTException {
		EPMUpdateCounter updateCounter = new EPMUpdateCounter();
		updateCounter.initialize(trackable, counter);
		return updateCounter;
	}

	/**
	 * @param trackable
	 * @throws WTException
	 */
	protected void initialize(ObjectReference trackable) throws WTException {
		try {
			// The reference goes through the generated setter, so its validation can veto it. The
			// veto is wrapped because initialize and the factories declare only WTException.
			setTrackableReference(trackable);
		} catch (WTPropertyVetoException e) {
            throw new WTException(e);
		}
		// The count is assigned to the field directly because the property's setter is declared
		// private. It is set after the reference, so a vetoed reference leaves it untouched.
		counter = 0;
	}

	/**
	 * @param trackable
	 * @param counter
	 * @throws WTException
	 */
	protected void initialize(ObjectReference trackable, int counter) throws WTException {
		try {
			setTrackableReference(trackable);
		} catch (WTPropertyVetoException e) {
            throw new WTException(e);
		}
		this.counter = counter;
	}

	@Override
	public String getIdentity() {
		return null;
	}

	@Override
	public String getType() {
		return null;
	}

	public void checkAttributes() throws InvalidAttributeException {
		
	}

   /**
    * Reads the fields stored for this class version.
    */
    @Override
	boolean readVersion4456067398678595152L(ObjectInput input, long version,
			boolean superCalled) throws IOException, ClassNotFoundException {
	   // The fields are read in a fixed order: counter, persist info, then trackable reference.
	   // The writer must use the same order, or values land in the wrong fields or the casts fail.
	   counter = input.readInt();
	   thePersistInfo = (PersistInfo) input.readObject();
	   trackableReference = (ObjectReference) input.readObject();
	   return true;
	}
    
}
