package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;
import java.util.Vector;

import wt.content.HttpContentOperation;
import wt.fc.EvolvableHelper;
import wt.folder.CabinetReference;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * This class is an abstract subclass of ChangeAnalysis for proposed changes.
 * 
 **/
public abstract class _ChangeProposal extends wt.change2.ChangeAnalysis implements ChangeProposalIfc, wt.vc.baseline.Baselineable, wt.content.ContentHolder, wt.org.electronicIdentity.ElectronicallySignable, wt.folder.CabinetMember, Externalizable {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.change2.change2Resource";

	static final String CLASSNAME = ChangeProposal.class.getName();

	public _ChangeProposal() {}

	/**
	 * Pass through to the number of the ChangeProposal's Master
	 **/
	public static final String NUMBER = "master>number";

	/**
	 * Returns null when there is no master. Also returns null when a NullPointerException arises
	 * while getting or reading the master.
	 */
	public String getNumber() {
		try {
			ChangeProposalMaster cpMaster = (ChangeProposalMaster) getMaster();
			if (cpMaster != null) {
				return cpMaster.getNumber();
			} else {
				return null;
			}
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Requires a master: with none, this throws NullPointerException. A master that is not a
	 * ChangeProposalMaster throws ClassCastException.
	 */
	public void setNumber(String _number) throws wt.util.WTPropertyVetoException {
		((ChangeProposalMaster) getMaster()).setNumber(_number);
	}

	/**
	 * Pass through to the name of the ChangeProposal's Master
	 **/
	public static final String NAME = "master>name";

	public String getName() {
		try {
			ChangeProposalMaster cpMaster = (ChangeProposalMaster) getMaster();
			if (cpMaster != null) {
				return cpMaster.getName();
			} else {
				return null;
			}
		} catch (NullPointerException npe) {
			return null;
		}
	}

	public void setName(String _name) throws wt.util.WTPropertyVetoException {
		((ChangeProposalMaster) getMaster()).setName(_name);
	}

	Vector contentVector;

	/**
	 * Get the value of ContentVector.
	 * @return Vector value of ContentVector
	 **/
	public Vector getContentVector() {
		return contentVector;
	}

	/**
	 * Set the value of ContentVector.
	 * @param _contentVector - Vector value of the content vector.
	 * @exception wt.util.WTPropertyVetoException is thrown if value is invalid.
	 **/
	public void setContentVector(Vector _contentVector) throws wt.util.WTPropertyVetoException {
		// The validation hook runs before assignment, so a veto leaves the old value in place. The
		// hook is empty here, so every value, including null, is accepted.
		contentVectorValidate(_contentVector);
		contentVector = _contentVector;
	}

	/**
	 * Validation subroutine called by setContentVector.
	 **/
	void contentVectorValidate(Vector _contentVector) throws wt.util.WTPropertyVetoException {
	}

	boolean hasContents;

	/**
	 * Get the value of HasContents.
	 * @return boolean value of HasContents
	 **/
	public boolean isHasContents() {
		return hasContents;
	}

	/**
	 * Set the value of HasContents.
	 * @param _hasContents - boolean value of hasContents.
	 * @exception wt.util.WTPropertyVetoException is thrown if value is invalid.
	 **/
	public void setHasContents(boolean _hasContents) throws wt.util.WTPropertyVetoException {
		hasContentsValidate(_hasContents);
		hasContents = _hasContents;
	}

	/**
	 * Validation subroutine called by setHasContents.
	 **/
	void hasContentsValidate(boolean _hasContents) throws wt.util.WTPropertyVetoException {
	}

	HttpContentOperation operation;

	/**
	 * Get the value of operation.
	 * @return HttpContentOperation value of operation.
	 **/
	public HttpContentOperation getOperation() {
		return operation;
	}

	/**
	 * Set the value of operation.
	 * @param _operation - HttpContentOperation value of operation.
	 * @exception wt.util.WTPropertyVetoException is thrown if value is invalid.
	 **/
	public void setOperation(HttpContentOperation _operation) throws wt.util.WTPropertyVetoException {
		operationValidate(_operation);
		operation = _operation;
	}

	/**
	 * Validation subroutine called by setOperation.
	 **/
	void operationValidate(HttpContentOperation _operation) throws wt.util.WTPropertyVetoException {
	}

	Vector httpVector;

	/**
	 * Get the value of httpVector.
	 * @return Vector value of httpVector.
	 **/
	public Vector getHttpVector() {
		return httpVector;
	}

	/**
	 * Set the value of httpVector.
	 * @param _httpVector - Vector value of httpVector.
	 * @exception wt.util.WTPropertyVetoException is thrown if value is invalid.
	 **/
	public void setHttpVector(Vector _httpVector) throws wt.util.WTPropertyVetoException {
		httpVectorValidate(_httpVector);
		httpVector = _httpVector;
	}

	/**
	 * Validation subroutine called by setHttpVector.
	 **/
	void httpVectorValidate(Vector _httpVector) throws wt.util.WTPropertyVetoException {
	}

	wt.folder.CabinetReference cabinet;

	public wt.folder.CabinetReference getCabinet() {
		return cabinet;
	}

	/**
	 * Unlike the other setters, this has no validation hook and cannot veto.
	 */
	public void setCabinet(wt.folder.CabinetReference _cabinet) {
		cabinet = _cabinet;
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Returns the display name of the class, or the unqualified class name if introspection fails.
	 **/
	public String getType() {
		try {
			return getClassInfo().getDisplayName();
		} catch (WTIntrospectionException wtie) {
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/**
	 * Cabinet goes into every stream. The content fields are skipped for PDSObjectOutput, so
	 * blobbed data carries no content state.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(cabinet);
		if (!(output instanceof PDSObjectOutput)) {
			output.writeObject(contentVector);
			output.writeBoolean(hasContents);
			output.writeObject(httpVector);
			output.writeObject(operation);
		}
	}

	protected void super_writeExternal_ChangeProposal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		readVersion((wt.change2.ChangeProposal) this, input, version, false, false);
	}

	protected void super_readExternal_ChangeProposal(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	/**
	 * Only the cabinet is stored as a column. Content fields are neither written here nor read
	 * back in readExternal(PersistentRetrieveIfc).
	 */
	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		super.writeExternal(output);
		output.writeObject("cabinet", cabinet, CabinetReference.class, false);
	}

	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		super.readExternal(input);
		cabinet = (CabinetReference) input.readObject("cabinet", cabinet, CabinetReference.class, false);
	}

	/**
	 * Must match what writeExternal writes. Changing it sends existing streams to readOldVersion
	 * unless the old value is also handled in readVersion.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 8204960225761370114L;

	/**
	 * Reads in the exact order writeExternal writes: superclass data, cabinet, then, for non-PDS
	 * input, contentVector, hasContents, httpVector and operation. The PDS test here must mirror
	 * the write-side test, or the reader runs past the data.
	 */
	boolean readVersion8204960225761370114L(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
		if (!skipSuper) super.readExternal(input);
		cabinet = (CabinetReference) input.readObject();
		// On PDS input the content fields keep whatever values they held before the read.
		if (!(input instanceof PDSObjectInput)) {
			contentVector = (Vector) input.readObject();
			hasContents = input.readBoolean();
			httpVector = (Vector) input.readObject();
			operation = (HttpContentOperation) input.readObject();
		}
		return true;
	}

	/**
	 * Reads the stream in the current or the older known format, otherwise falls back to readOldVersion
	 * and requests a rewrite of evolved blobbed objects.
	 **/
	protected boolean readVersion(ChangeProposal thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper) throws IOException, ClassNotFoundException {
		int passback = 1;
		if (version == EXTERNALIZATION_VERSION_UID) return readVersion8204960225761370114L(input, version, skipSuper);
		// An older stream version is passed to ChangeProposal's own reader. It counts as a normal
		// read, with no rewrite request.
		if (version == 3488148344841070262L) return ((ChangeProposal) this).readVersion3488148344841070262L(input, version, skipSuper);
		// Any other version throws in readOldVersion, so the rewrite request below is only reached
		// if readOldVersion returns.
		boolean success = readOldVersion(input, version, canInstantiate, skipSuper);
		if (input instanceof PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return success;
	}

	protected boolean super_readVersion_ChangeProposal(_ChangeProposal thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper) throws IOException, ClassNotFoundException {
		return super.readVersion(thisObject, input, version, canInstantiate, skipSuper);
	}

	boolean readOldVersion(ObjectInput input, long version, boolean canInstantiate, boolean skipSuper) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
