/*
 * Base for a version-to-version link whose role A is a change order and role B a change proposal.
 * It exposes each role both through concrete-type and interface-type accessors, with the interface
 * ones casting through to the concrete ones. It also carries a FederatableInfo that the setter
 * refuses to set to null. Externalization writes a version UID first, then superclass state, then
 * federatableInfo for non-PDS streams only. Reading takes the UID first and sends it either to the
 * reader for the current layout or to readOldVersion, which throws InvalidClassException.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.archive.Archiveable;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.VersionToVersionLink;

public abstract class _AcceptedStrategy extends VersionToVersionLink implements AcceptedStrategyIfc, Archiveable, Federatable, Externalizable {

	static final long serialVersionUID = 1L;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Names the concrete AcceptedStrategy class; it serves as the conceptual class name and as the
	 * class in veto display names.
	 */
	static final String CLASSNAME = AcceptedStrategy.class.getName();

	// Generate role name-related Strings
	public static final String CHANGE_ORDER2_ROLE = "theChangeOrder2"; // -- Role A --
	/**
	 * Each role has two name constants, one for the concrete type and one for the interface type,
	 * which reach the same role object.
	 */
	public static final String CHANGE_PROPOSAL_ROLE = "theChangeProposal"; // -- Role B --
	public static final String CHANGE_ORDER_IFC_ROLE = "theChangeOrderIfc"; // -- Role A --
	public static final String CHANGE_PROPOSAL_IFC_ROLE = "theChangeProposalIfc"; // -- Role B --

	/**
	 * Set through setFederatableInfo, which rejects null; it is only externalized to non-PDS
	 * streams.
	 */
	FederatableInfo federatableInfo;

	// Role A Getter
	public ChangeOrder2 getChangeOrder2() {
		// Casts whatever role A holds, so an object of another type there causes a
		// ClassCastException.
		return (ChangeOrder2) getRoleAObject();
	}

	// Role A Setter
	public void setChangeOrder2(ChangeOrder2 changeOrder2) throws WTPropertyVetoException {
		setRoleAObject(changeOrder2);
	}

	// Role B getter
	public ChangeProposal getChangeProposal() {
		return (ChangeProposal) getRoleBObject();
	}

	// Role B setter
	public void setChangeProposal(ChangeProposal changeProposal) throws WTPropertyVetoException {
		setRoleBObject(changeProposal);
	}

	// Role A Getters
	public ChangeOrderIfc getChangeOrderIfc() {
		// Goes through the concrete getter, so both getters return the same role A object.
		return (ChangeOrderIfc) getChangeOrder2();
	}

	// Role A Setters
	public void setChangeOrderIfc(ChangeOrderIfc changeOrder) throws WTPropertyVetoException {
		// An implementation of ChangeOrderIfc that is not a ChangeOrder2 fails this cast before
		// anything is set.
		setChangeOrder2((ChangeOrder2) changeOrder);
	}

	// Role B Getter
	public ChangeProposalIfc getChangeProposalIfc() {
		return (ChangeProposalIfc) getChangeProposal();
	}

	// Role B Setters
	public void setChangeProposalIfc(ChangeProposalIfc changeProposal) throws WTPropertyVetoException {
		setChangeProposal((ChangeProposal) changeProposal);
	}

	public FederatableInfo getFederatableInfo() {
		return federatableInfo;
	}

	public void setFederatableInfo(FederatableInfo federatableinfo) throws WTPropertyVetoException {
		// Validation runs before assignment, so a vetoed value leaves the field unchanged.
		federatableInfoValidate(federatableinfo);
		federatableInfo = federatableinfo;
	}

	void federatableInfoValidate(FederatableInfo federatableinfo) throws WTPropertyVetoException {
		if (federatableinfo == null) {
			// The veto event carries the field's current value and the proposed null.
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(CLASSNAME, "federatableInfo") },
					new PropertyChangeEvent(this, "federatableInfo", federatableInfo, federatableinfo));
		}
	}

	/**
	 * Reports the concrete AcceptedStrategy class rather than this abstract base.
	 */
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return (WTIntrospector.getClassInfo(getConceptualClassname()));
	}

	/**
	 * Uses the introspected display name; on failure falls back to the text after the last '.',
	 * e.g. "wt.change2.AcceptedStrategy" gives "AcceptedStrategy".
	 */
	public String getType() {
		try {
			return this.getClassInfo().getDisplayName();
		} catch (WTIntrospectionException intrExcp) {
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/**
	 * Written at the head of each ObjectOutput stream and compared against on read to choose the
	 * reader.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 836198092899313377L;

	/**
	 * Write order is UID, superclass state, federatableInfo; readVersion836198092899313377L
	 * consumes them in the same order.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		// PDS streams leave out federatableInfo, matching the PDS check on the read side.
		if (!(output instanceof PDSObjectOutput)) {
			output.writeObject(this.federatableInfo);
		}
	}

	/**
	 * Lets subclasses run the superclass write without this class's UID header.
	 */
	protected void super_writeExternal_AcceptedStrategy(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	/**
	 * Reads the UID before anything else, then reads as a full, not blob-only, read.
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		readVersion((AcceptedStrategy) this, input, version, false, false);
	}

	protected void super_readExternal_AcceptedStrategy(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException {
		super.readExternal(retrieve);
	}

	/**
	 * Skips superclass state when blobOnly is true, then reads federatableInfo only from non-PDS
	 * input, mirroring writeExternal.
	 */
	boolean readVersion836198092899313377L(ObjectInput input, long version, boolean blobOnly) throws IOException, ClassNotFoundException {
		if (!blobOnly)
			super.readExternal(input);
		if (!(input instanceof PDSObjectInput)) {
			federatableInfo = (FederatableInfo) input.readObject();
		}
		return true;
	}

	/**
	 * A matching UID goes to the current reader, with versionInfoStripped passed as its third
	 * argument; any other UID goes to readOldVersion. If that returns, PDS input also requests a
	 * rewrite of the evolved blob.
	 */
	protected boolean readVersion(AcceptedStrategy producer, ObjectInput input, long version, boolean blobOnly, boolean versionInfoStripped) throws IOException,
			ClassNotFoundException {
		final int VERSION_UNSUPPORTED = 1;
		if (version == EXTERNALIZATION_VERSION_UID)
			return readVersion836198092899313377L(input, version, versionInfoStripped);
		boolean returnVal = true;
		returnVal = readOldVersion(input, version, blobOnly, versionInfoStripped);
		if (input instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return returnVal;
	}

	protected boolean super_readVersion_AcceptedStrategy(_AcceptedStrategy producer, ObjectInput input, long version, boolean blobOnly, boolean versionInfoStripped)
			throws IOException, ClassNotFoundException {
		return super.readVersion(producer, input, version, blobOnly, versionInfoStripped);
	}

	/**
	 * Rejects the stream, naming both UIDs in the message, e.g. a stream UID of 5 against the
	 * local 836198092899313377.
	 */
	boolean readOldVersion(ObjectInput input, long version, boolean blobOnly, boolean versionInfoStripped) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: "
				+ "stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
