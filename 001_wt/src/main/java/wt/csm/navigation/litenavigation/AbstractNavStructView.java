package wt.csm.navigation.litenavigation;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.introspection.PropertyDisplayName;
import wt.lite.CloneUpdateable;
import wt.lite.InnerObjectFactory;
import wt.lite.InnerObjectState;
import wt.log4j.LogR;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Holds one direct default query target and a Vector of indirect targets tracked by their int
 * state. Additions become 3, deletions 2, and edits of entries in state 0 or 2 become 1.
 */
public abstract class AbstractNavStructView extends AbstractNavigationView
		implements Externalizable {
	private static final String RESOURCE = "wt.csm.navigation.litenavigation.litenavigationResource";

	private static final String CLASSNAME = AbstractNavStructView.class
			.getName();

	private DirectQueryTargetDefaultView theDirectQueryTargetDefaultView;

	/**
	 * Starts empty, but the setter, update() or a stream may set it to null. Methods that walk the
	 * list then throw NullPointerException.
	 */
	private Vector theIndirectQueryTargetDefaultView = new Vector();

	static final long serialVersionUID = 1;

	public static final long EXTERNALIZATION_VERSION_UID = -2584195347561611211L;

	/** Old Format Version UID. */
	protected static final long OLD_FORMAT_VERSION_UID = 3537315178285530449L;

	private static final Logger logger = LogR.getLogger(AbstractNavStructView.CLASSNAME);

	/**
	 * Stream layout is version marker, superclass data, direct target, then the indirect Vector.
	 * Both readVersion_2584195347561611211L and the old-format branch read in this order.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(theDirectQueryTargetDefaultView);
		output.writeObject(theIndirectQueryTargetDefaultView);
	}

	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(AbstractNavStructView _this,
			ObjectInput input, long version, boolean rejectSuperRequest,
			boolean rejectSelfRequest) throws IOException,
			ClassNotFoundException {

		if (version == EXTERNALIZATION_VERSION_UID) {
			return readVersion_2584195347561611211L(input, version,
					rejectSelfRequest);
		}

		boolean readerHandledVersion = readOldVersion(input, version,
				rejectSuperRequest, rejectSelfRequest);

		// Reading any non-current marker from a PDSObjectInput requests a rewrite of the stored
		// blob in the current layout.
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

			theDirectQueryTargetDefaultView = (DirectQueryTargetDefaultView) input
					.readObject();
			theIndirectQueryTargetDefaultView = (Vector) input.readObject();

		} else {

			// True only on the recursive call after the superclass has consumed a marker, so an
			// unknown marker here is rejected.
			if (rejectSelfRequest)
				throw new InvalidClassException(
						CLASSNAME,
						"Local class not compatible: stream classdesc externalizationVersionUID="
								+ version
								+ " local class externalizationVersionUID="
								+ EXTERNALIZATION_VERSION_UID);

			// Unknown markers go to the superclass. After it reads its part, the next long is this
			// class's marker, read with rejectSelfRequest set.
			readerHandledVersion = super.readVersion(this, input, version,
					false, false);

			// For that one superclass version, no marker for this class follows.
			if (readerHandledVersion && !rejectSuperRequest
					&& version != 7857989987932539995L) {
				long nextVersionMarker = input.readLong();
				readVersion(this, input, nextVersionMarker, false, true);
			}
		}

		return readerHandledVersion;
	}

	/**
	 * Accesor for Vector variable theIndirectQueryTargetDefaultView.
	 */
	protected Vector getIndirectQueryTargetDefaultView() {
		// Returns the live Vector, not a copy, so changes made through it bypass the state and
		// duplicate checks.
		return theIndirectQueryTargetDefaultView;
	}

	/**
	 * Modifier for Vector variable theIndirectQueryTargetDefaultView. <BR>
	 * <BR>
	 * description: This method allows for direct modication of indirect query
	 * default targets, without validating their state.
	 */
	protected void setIndirectQueryTargetDefaultView(
			Vector theIndirectQueryTargetDefaultView)
			throws WTPropertyVetoException {
		// Accepts null and does no state or duplicate checks on the entries.
		this.theIndirectQueryTargetDefaultView = theIndirectQueryTargetDefaultView;
	}

	/**
	 * Accesor for DirectQueryTargetDefaultView variable
	 * theDirectQueryTargetDefaultView.
	 */
	public DirectQueryTargetDefaultView getDirectQueryTargetDefaultView() {
		return theDirectQueryTargetDefaultView;
	}

	/**
	 * Modifier for DirectQueryTargetDefaultView variable
	 * theDirectQueryTargetDefaultView. <BR>
	 * <BR>
	 * description: theDirectQueryTargetDefaultView can not be null.
	 */
	public void setDirectQueryTargetDefaultView(
			DirectQueryTargetDefaultView theDirectQueryTargetDefaultView)
			throws WTPropertyVetoException {
		// Validates before assigning, so a rejected null leaves the current value in place.
		theDirectQueryTargetDefaultViewValidate(theDirectQueryTargetDefaultView);
		this.theDirectQueryTargetDefaultView = theDirectQueryTargetDefaultView;
	}

	/**
	 * Validation method of theDirectQueryTargetDefaultView. If theDirectQueryTargetDefaultView is null, it
	 * throws a WTPropertyVetoException.
	 */
	private void theDirectQueryTargetDefaultViewValidate(
			DirectQueryTargetDefaultView theDirectQueryTargetDefaultView)
			throws WTPropertyVetoException {

		if (theDirectQueryTargetDefaultView == null) {
			PropertyDisplayName propDispName = new PropertyDisplayName(
					CLASSNAME, "theDirectQueryTargetDefaultView");
			Object[] args = { propDispName };
			// The veto event carries the current value as old and null as new.
			throw new WTPropertyVetoException(
					"wt.introspection.introspectionResource", "22", args,
					new PropertyChangeEvent(this,
							"theDirectQueryTargetDefaultView",
							this.theDirectQueryTargetDefaultView,
							theDirectQueryTargetDefaultView));
		}
	}

	/**
	 * Default constructor for this class.
	 */
	public AbstractNavStructView() {
		super();
	}

	public AbstractNavStructView(
			String name,
			DirectQueryTargetDefaultView theDirectQueryTargetDefaultView)
					throws CSMClassificationNavigationException {
		super();
		try {

			// ///////////////////////////////////////////////////
			// Test name and the DirectQueryTargetDefaultView //
			// ///////////////////////////////////////////////////

			this.setName(name);
			// Assigned directly, so unlike the setter this accepts a null direct target.
			this.theDirectQueryTargetDefaultView = theDirectQueryTargetDefaultView;

		} catch (WTPropertyVetoException e) {
			if (logger.isTraceEnabled())
				logger.trace(e.getLocalizedMessage(), e);
			throw new CSMClassificationNavigationException(e.getMessage());
		}
	}

	/**
	 * Overriden constructor to allow for special initialization of class
	 * variables.
	 * 
	 * @param theDirectQueryTargetDefaultView
	 *            A default DirectQueryTarget.
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public AbstractNavStructView(
			int key,
			ObjectIdentifier oid,
			String name,
			DirectQueryTargetDefaultView theDirectQueryTargetDefaultView)
					throws CSMClassificationNavigationException {
		super(key, oid, name);
		// Assigned directly, so a null direct target is not rejected here either.
		this.theDirectQueryTargetDefaultView = theDirectQueryTargetDefaultView;
	}

	/**
	 * This method adds in a single indirect query target to the list of indirect
	 * query targets associated with this navigational structure.
	 * 
	 * @param target
	 *            The indirect query target to be added.
	 * 
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public void addIndirectQueryTarget(IndirectQueryTargetDefaultView target)
			throws CSMClassificationNavigationException {

		// A null target is ignored without error.
		if (target == null)
			return;

		// Duplicates, as judged by InnerObjectFactory.elementExists, fail with message key "0".
		if (InnerObjectFactory.elementExists(target,
				theIndirectQueryTargetDefaultView)) {
			throw new CSMClassificationNavigationException(
					RESOURCE,
					"0",
					null);
		}

		// Only states 4, 3 and 0 may be added. Any other state fails with key "1".
		if (!(target.getState() == 4
				|| target.getState() == 3 || target
				.getState() == 0)) {
			throw new CSMClassificationNavigationException(
					RESOURCE,
					"1",
					null);
		}

		if (target.getState() == 4) {
			try {
				// This also changes the caller's object, before it is cloned.
				target.setState(3);
			} catch (WTPropertyVetoException e) {
				if (logger.isTraceEnabled())
					logger.trace(e.getLocalizedMessage(), e);
				throw new CSMClassificationNavigationException(e.getMessage());
			}
		}

		// A clone is stored, so later changes to target do not reach the list;
		// updateIndirectQueryTarget carries them over.
		theIndirectQueryTargetDefaultView.addElement(target.clone());

	}

	/**
	 * This method sets the deleted state of a single indirect query target to
	 * the list of indirect query targets for this navigational structure.
	 * 
	 * @param target
	 *            The indirect query target to be set for deletion.
	 * 
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public void deleteIndirectQueryTarget(IndirectQueryTargetDefaultView target)
			throws CSMClassificationNavigationException {

		if (target == null)
			return;

		// No existence check is made. If no entry matches, the list stays unchanged, yet target
		// already has state 2.
		try {
			// //////////////////////////////////
			// Change the state of the target //
			// //////////////////////////////////

			target.setState(2);

			// ///////////////////////////////////////////
			// Replace the target in the vector object //
			// ///////////////////////////////////////////

			replaceIndirectQueryTarget(target);
		} catch (WTException e) {
			if (logger.isTraceEnabled())
				logger.trace(e.getLocalizedMessage(), e);
			throw new CSMClassificationNavigationException(e.getMessage());
		} catch (WTPropertyVetoException e) {
			if (logger.isTraceEnabled())
				logger.trace(e.getLocalizedMessage(), e);
			throw new CSMClassificationNavigationException(e.getMessage());
		}

	}

	/**
	 * This method replaces an existing indirect query target in the list of
	 * indirect query targets for this navigational structure.
	 * 
	 * @param target
	 *            The updated indirect query target.
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public void updateIndirectQueryTarget(IndirectQueryTargetDefaultView target)
			throws CSMClassificationNavigationException {

		// /////////////////////////////
		// Check if target is valid //
		// /////////////////////////////
		if (target == null)
			return;

		// Unlike delete, update requires a matching entry; otherwise it fails with key "2".
		if (!InnerObjectFactory.elementExists(target,
				theIndirectQueryTargetDefaultView)) {
			throw new CSMClassificationNavigationException(
					RESOURCE,
					"2",
					null);
		}

		// ///////////////////////////////////////////////////
		// Check the states of persistence for the target //
		// ///////////////////////////////////////////////////

		if (target.getState() == 4
				|| target.getState() == 3) {
			// For states 4 and 3, setStateDirty turns 4 into 3 and leaves 3 as is.
			try {
				target.setStateDirty();
				replaceIndirectQueryTarget(target);
			} catch (WTException e) {
				if (logger.isTraceEnabled())
					logger.trace(e.getLocalizedMessage(), e);
				throw new CSMClassificationNavigationException(e.getMessage());
			}
		} else if (target.getState() == 0
				|| target.getState() == 2) {
			// States 0 and 2 become 1, so an updated deleted entry is no longer returned by
			// getDeletedIndirectQueryTargets.
			try {
				target.setState(1);
				replaceIndirectQueryTarget(target);
			} catch (WTException e) {
				if (logger.isTraceEnabled())
					logger.trace(e.getLocalizedMessage(), e);
				throw new CSMClassificationNavigationException(e.getMessage());
			} catch (WTPropertyVetoException e) {
				if (logger.isTraceEnabled())
					logger.trace(e.getLocalizedMessage(), e);
				throw new CSMClassificationNavigationException(e.getMessage());
			}
		} else {
			// ///////////////////////////////////////////////////////////
			// Target structure is good, replace it in the Vector obj //
			// ///////////////////////////////////////////////////////////

			try {
				// Any other state, such as 1, is kept as given.
				replaceIndirectQueryTarget(target);
			} catch (WTException e) {
				if (logger.isTraceEnabled())
					logger.trace(e.getLocalizedMessage(), e);
				throw new CSMClassificationNavigationException(e.getMessage());
			}
		}
	}

	/**
	 * This method returns all the indirect query targets stored in this
	 * navigational structure.
	 * 
	 * @return An array containing all the indirect query targets stored in this
	 *         navigational structure. It returns array of size 0 if there are no
	 *         query targets.
	 * 
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public IndirectQueryTargetDefaultView[] getIndirectQueryTargets()
			throws CSMClassificationNavigationException {

		// Results are clones, so editing the returned targets does not alter this structure. No
		// match gives a zero-length array.
		InnerObjectState[] objects = InnerObjectFactory.getInnerObjectsByState(
				9999,
				theIndirectQueryTargetDefaultView);
		IndirectQueryTargetDefaultView[] targets = new IndirectQueryTargetDefaultView[objects.length];
		for (int i = 0; i < objects.length; i++) {
			targets[i] = (IndirectQueryTargetDefaultView) ((IndirectQueryTargetDefaultView) objects[i]).clone();
		}

		return targets;
	}

	/**
	 * This method returns all the new indirect query targets stored in this
	 * navigation structure.
	 * 
	 * @return An array containing all the new indirect query targets. It
	 *         returns an array of size 0 if no matches are found.
	 * 
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public IndirectQueryTargetDefaultView[] getNewIndirectQueryTargets()
			throws CSMClassificationNavigationException {

		// Filters on state 3. getDeletedIndirectQueryTargets uses 2 and
		// getChangedIndirectQueryTargets uses 1, all returning clones.
		InnerObjectState[] objects = InnerObjectFactory.getInnerObjectsByState(
				3,
				theIndirectQueryTargetDefaultView);
		IndirectQueryTargetDefaultView[] targets = new IndirectQueryTargetDefaultView[objects.length];
		for (int i = 0; i < objects.length; i++) {
			targets[i] = (IndirectQueryTargetDefaultView) ((IndirectQueryTargetDefaultView) objects[i]).clone();
		}

		return targets;
	}

	/**
	 * This method returns all the indirect query targets marked as deleted,
	 * stored in this navigation structure.
	 * 
	 * @return An array containing all the deleted indirect query targets. It
	 *         returns an array of size 0 if no matches are found.
	 * 
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public IndirectQueryTargetDefaultView[] getDeletedIndirectQueryTargets()
			throws CSMClassificationNavigationException {

		InnerObjectState[] objects = InnerObjectFactory.getInnerObjectsByState(
				2,
				theIndirectQueryTargetDefaultView);
		IndirectQueryTargetDefaultView[] targets = new IndirectQueryTargetDefaultView[objects.length];
		for (int i = 0; i < objects.length; i++) {
			targets[i] = (IndirectQueryTargetDefaultView) ((IndirectQueryTargetDefaultView) objects[i]).clone();
		}

		return targets;
	}

	/**
	 * This method returns all the changed indirect query targets stored in
	 * this navigation structure.
	 * 
	 * @return An array containing all the changed indirect query targets. It
	 *         returns an array of size 0 if no matches are found.
	 * 
	 * @exception wt.csm.navigation.CSMClassificationNavigationException
	 *                contains all different types of exception specific to navigation.
	 */
	public IndirectQueryTargetDefaultView[] getChangedIndirectQueryTargets()
			throws CSMClassificationNavigationException {
		InnerObjectState[] objects = InnerObjectFactory.getInnerObjectsByState(
				1,
				theIndirectQueryTargetDefaultView);
		IndirectQueryTargetDefaultView[] targets = new IndirectQueryTargetDefaultView[objects.length];
		for (int i = 0; i < objects.length; i++) {
			targets[i] = (IndirectQueryTargetDefaultView) ((IndirectQueryTargetDefaultView) objects[i]).clone();
		}

		return targets;

	}

	/**
	 * Overridden version of method Object.clone(). This method should be used
	 * to perform deep cloning of this composite object.
	 * 
	 * @return Cloned contents of this composite object.
	 */
	public Object clone() {

		AbstractNavStructView cloneUpdateable = (AbstractNavStructView) super
				.clone();

		if (cloneUpdateable == null)
			return null;

		if (theDirectQueryTargetDefaultView != null) {
			cloneUpdateable.theDirectQueryTargetDefaultView = ((DirectQueryTargetDefaultView) theDirectQueryTargetDefaultView
					.clone());
		}

		// Each element is cloned too, so the copy shares no targets with this object. A
		// non-IndirectQueryTargetDefaultView element throws ClassCastException.
		if (theIndirectQueryTargetDefaultView != null) {
			Vector theTempIndirectQueryTargetDefaultView = (Vector) theIndirectQueryTargetDefaultView
					.clone();
			for (int i = 0; i < theTempIndirectQueryTargetDefaultView.size(); i++) {
				theTempIndirectQueryTargetDefaultView
				.setElementAt(
						(((IndirectQueryTargetDefaultView) theTempIndirectQueryTargetDefaultView
								.elementAt(i))).clone(), i);
			}

			cloneUpdateable.theIndirectQueryTargetDefaultView = theTempIndirectQueryTargetDefaultView;
		}

		return cloneUpdateable;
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

		if (!(src instanceof AbstractNavStructView)) {
			Object[] args = { this.getClass().getName(),
					src.getClass().getName() };

			throw new WTException(RESOURCE, "3",
					args);
		}

		// Superclass fields are synced first. Below, a null in src is copied as null rather than
		// keeping the current value.
		super.update(src);

		AbstractNavStructView theSrc = (AbstractNavStructView) src;

		if (theSrc.theDirectQueryTargetDefaultView != null) {
			this.theDirectQueryTargetDefaultView = (DirectQueryTargetDefaultView) theSrc.theDirectQueryTargetDefaultView
					.clone();
		} else {
			this.theDirectQueryTargetDefaultView = null;
		}

		// Elements are cloned so this object never shares targets with src.
		if (theSrc.theIndirectQueryTargetDefaultView != null) {
			Vector theTempIndirectQueryTargetDefaultView = (Vector) theSrc.theIndirectQueryTargetDefaultView
					.clone();
			for (int i = 0; i < theTempIndirectQueryTargetDefaultView.size(); i++) {
				theTempIndirectQueryTargetDefaultView
				.setElementAt(
						(((IndirectQueryTargetDefaultView) theTempIndirectQueryTargetDefaultView
								.elementAt(i))).clone(), i);
			}

			this.theIndirectQueryTargetDefaultView = theTempIndirectQueryTargetDefaultView;
		} else {
			this.theIndirectQueryTargetDefaultView = null;
		}

	}

	public abstract String getLocalizedDisplayString();

	/**
	 * Converts an AbstractNavStructView object to an AbstractNavigationView
	 * List.
	 * 
	 * @return An AbstractNavigationView object that represents the converted
	 *         object.
	 */
	public abstract AbstractNavigationView toNavStructListView()
			throws CSMClassificationNavigationException;

	private boolean readVersion_2584195347561611211L(ObjectInput input,
			long version, boolean rejectSelfRequest) throws IOException,
			ClassNotFoundException {
		if (!rejectSelfRequest)
			super.readExternal(input);
		// Read order must match writeExternal.
		theDirectQueryTargetDefaultView = (DirectQueryTargetDefaultView) input
				.readObject();
		theIndirectQueryTargetDefaultView = (Vector) input.readObject();
		return true;
	}

	// //////////////
	// Utilties //
	// //////////////

	/**
	 * Replaces existing IndirectQueryTarget which has the same persisted
	 * parameters as the new IndirectQueryTarget
	 * 
	 * @param target
	 *            The new IndirectQueryTarget.
	 * 
	 * @exception wt.util.WTException
	 */
	protected void replaceIndirectQueryTarget(IndirectQueryTargetDefaultView target)
			throws WTException {
		if (target == null)
			return;

		// Linear scan in which each entry is checked by isPersistedObjectEqual, then by an equal
		// nonzero key. The first entry matching either wins, and a key of 0 never matches. With no
		// match, nothing changes.
		for (int i = 0; i < theIndirectQueryTargetDefaultView.size(); i++) {
			IndirectQueryTargetDefaultView _indirectQueryTargetDefaultView = (IndirectQueryTargetDefaultView) theIndirectQueryTargetDefaultView
					.elementAt(i);
			if (target.isPersistedObjectEqual(_indirectQueryTargetDefaultView)) {
				// The stored entry is updated in place. Target itself is never inserted, so it
				// stays separate from the list.
				updateIndirectTarget(_indirectQueryTargetDefaultView, target);
				return;
			}

			// Find alternate target with the same key
			if (target.getKey() != 0
					&& target.getKey() == _indirectQueryTargetDefaultView
					.getKey()) {
				updateIndirectTarget(_indirectQueryTargetDefaultView, target);
				return;
			}
		}
	}

	/**
	 * Updates contents of the specified IndirectQueryTarget. This method should
	 * be used to sync up contents of the IndirectQueryTarget with the new
	 * IndirectQueryTarget.
	 * 
	 * @param oldIndirectTarget
	 *            The IndirectQueryTarget object to be updated.
	 * @param newIndirectTarget
	 *            The Intial IndirectQueryTarget object.
	 * 
	 * @exception wt.util.WTException
	 */
	protected void updateIndirectTarget(
			IndirectQueryTargetDefaultView oldIndirectTarget,
			IndirectQueryTargetDefaultView newIndirectTarget) throws WTException {
		// A null on either side is ignored.
		if (oldIndirectTarget == null || newIndirectTarget == null)
			return;

		if (oldIndirectTarget instanceof IndirectQueryTargetDefaultView)
			((IndirectQueryTargetDefaultView) oldIndirectTarget)
			.update(newIndirectTarget);
	}


}
