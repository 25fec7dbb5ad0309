package wt.csm.navigation.litenavigation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Logger;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.lite.AbstractLiteObject;
import wt.lite.CloneUpdateable;
import wt.lite.InnerObjectState;
import wt.log4j.LogR;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Tracks an int state and an int key for an inner object. States 4 and 0 count as clean, and
 * setStateDirty moves only 4 to 3.
 */
public abstract class AbstractFormView extends AbstractLiteObject implements
		InnerObjectState, CloneUpdateable, Externalizable {
	private static final String RESOURCE = "wt.csm.navigation.litenavigation.litenavigationResource";

	private static final String CLASSNAME = AbstractFormView.class.getName();

	/**
	 * Represents the state of the object.
	 */
	private int state = 4;

	/**
	 * The key of the Form. This value serves as instance object identifier of
	 * this object.
	 */
	private int key = hashCode();

	static final long serialVersionUID = 1;

	public static final long EXTERNALIZATION_VERSION_UID = 6574038628375049257L;

	/** Old Format Version UID. */
	protected static final long OLD_FORMAT_VERSION_UID = -2840756179326172349L;

	private static final Logger logger = LogR.getLogger(AbstractFormView.CLASSNAME);

	/**
	 * Stream layout is version marker, superclass data, key, then state.
	 * readVersion6574038628375049257L reads in the same order, so reordering breaks existing
	 * streams.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeInt(key);
		output.writeInt(state);
	}

	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(AbstractFormView _this, ObjectInput input,
			long version, boolean rejectSuperRequest, boolean rejectSelfRequest)
			throws IOException, ClassNotFoundException {

		if (version == EXTERNALIZATION_VERSION_UID) {
			return readVersion6574038628375049257L(input, version,
					rejectSelfRequest);
		}

		boolean readerHandledVersion = readOldVersion(input, version,
				rejectSuperRequest, rejectSelfRequest);

		// Data in an older layout read from a PDSObjectInput asks for the stored blob to be
		// rewritten in the current layout.
		if (input instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();

		return readerHandledVersion;
	}

	private boolean readOldVersion(ObjectInput input, long version,
			boolean rejectSuperRequest, boolean rejectSelfRequest)
			throws IOException, ClassNotFoundException {

		boolean readerHandledVersion = true;

		// /////////////////////////////////////////////////////
		// Here you can support different stream encodings for //
		// specified external version UID's //
		// /////////////////////////////////////////////////////

		if (version == OLD_FORMAT_VERSION_UID) {

			key = input.readInt();
			state = input.readInt();

		} else {

			// Set only on the recursive call after the superclass has consumed a marker, so an
			// unknown marker at that point cannot belong to this class.
			if (rejectSelfRequest)
				throw new InvalidClassException(
						CLASSNAME,
						"Local class not compatible: stream classdesc externalizationVersionUID="
								+ version
								+ " local class externalizationVersionUID="
								+ EXTERNALIZATION_VERSION_UID);

			// An unknown marker is offered to the superclass. If it reads its part, the next long
			// is this class's own marker.
			readerHandledVersion = super.readVersion(this, input, version,
					false, false);

			// For that one superclass version, no marker for this class follows the superclass
			// data.
			if (readerHandledVersion && !rejectSuperRequest
					&& version != -1234114570474951838L) {
				long nextVersionMarker = input.readLong();
				readVersion(this, input, nextVersionMarker, false, true);
			}
		}

		return readerHandledVersion;
	}

	public AbstractFormView(int key, ObjectIdentifier oid)
			throws CSMClassificationNavigationException {
		// Veto failures surface as CSMClassificationNavigationException carrying the message only.
		// The cause is logged at trace level.
		try {
			this.setKey(key);
			this.setObjectID(oid);
		} catch (WTPropertyVetoException e) {
			if (logger.isTraceEnabled())
				logger.trace(e.getLocalizedMessage(), e);
			throw new CSMClassificationNavigationException(e.getMessage());
		}
	}

	public AbstractFormView() {
		super();
	}

	/**
	 * Marks a persisted object as modified; other states are left unchanged.
	 */
	protected void setStateDirty() {
		if (4 == this.state) {
			this.state = 3;
		}
	}

	public boolean isDirty() {
		return !(4 == this.state || 0 == this.state);
	}

	/**
	 * Overridden version of method Object.clone(). This method should be used
	 * to perform deep cloning of this composite object.
	 * 
	 * @return Cloned contents of this composite object.
	 */
	public Object clone() {

		AbstractFormView theObject = (AbstractFormView) super.clone();

		return theObject;
	}

	/**
	 * Overriden version of default implementation.
	 * <p>
	 * Updates contents of this composite object. This method should be used to
	 * sync up contents of the current composite object.
	 * 
	 * @param src
	 *            Intial composite object.
	 * 
	 * @exception wt.util.WTException
	 * 
	 * @see wt.lite.CloneUpdateable
	 */
	public void update(CloneUpdateable src) throws WTException {

		// A null src fails on getClass() with a NullPointerException rather than the WTException.
		if (!(src instanceof AbstractFormView)) {
			Object[] args = { this.getClass().getName(),
					src.getClass().getName() };

			throw new WTException(RESOURCE, "3", args);
		}

		// Only state is copied; key keeps its own value.
		this.state = ((AbstractFormView) src).state;
	}

	public abstract String getLocalizedDisplayString();

	/**
	 * Gets value set for after 'state' property. It always returns a valid
	 * value of state property.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets state parameters of this object.
	 */
	public void setState(int state) throws WTPropertyVetoException {
		this.state = state;
	}

	/**
	 * Gets value set for after 'key' property. It always returns a valid value
	 * of key.
	 */
	public int getKey() {
		return this.key;
	}

	/**
	 * Sets key parameters of this object.
	 */
	public void setKey(int key) throws WTPropertyVetoException {
		this.key = key;
	}

	private boolean readVersion6574038628375049257L(ObjectInput input,
			long version, boolean rejectSelfRequest) throws IOException,
			ClassNotFoundException {
		// On the recursive call the superclass part has already been read, so it must not be read
		// twice.
		if (!rejectSelfRequest)
			super.readExternal(input);
		key = input.readInt();
		state = input.readInt();
		return true;
	}

}
