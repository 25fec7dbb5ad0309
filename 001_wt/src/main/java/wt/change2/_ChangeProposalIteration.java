/*
 * A ForeignKeyLink that ties a ChangeProposal master to one of its iterations and adds no state of
 * its own. Only role B, the iteration, has a typed getter and a protected setter. On a stream
 * write, the externalization version goes first and the superclass state follows. readExternal
 * reads that version and readVersion either delegates to the superclass read or throws through
 * readOldVersion. The datastore forms simply delegate to the superclass.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Link between a ChangeProposal master and its iteration.
 * 
 **/
public abstract class _ChangeProposalIteration extends ForeignKeyLink implements Externalizable {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.change2.change2Resource";

	static final String CLASSNAME = ChangeProposalIteration.class.getName();

	/**
	 * Role names for the two ends of the link; the getter and setter below cover only the
	 * iteration end, role B.
	 */
	public static final String MASTER_ROLE = "master";

	public static final String ITERATION_ROLE = "iteration";

	public _ChangeProposalIteration() {}

	/**
	 * Get the iteration.
	 * @return ChangeProposal.
	 **/
	public ChangeProposal getIteration() {
		// The cast assumes role B holds a ChangeProposal; any other object there gives a
		// ClassCastException.
		return (ChangeProposal) getRoleBObject();
	}

	/**
	 * Set the value of the iteration.
	 * @param iteration - value of the iteration.
	 * @exception WTPropertyVetoException is thrown if value is invalid.
	 **/
	protected void setIteration(ChangeProposal iteration) throws WTPropertyVetoException {
		// Protected, so only subclasses and code in this package can set the iteration.
		setRoleBObject(iteration);
	}

	/**
	 * Returns ChangeProposalIteration's name, so a subclass shares its class info and type unless
	 * it overrides this.
	 */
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
		// If introspection fails, the fallback is the text after the last '.', for example
		// "ChangeProposalIteration".
		try {
			return getClassInfo().getDisplayName();
		} catch (WTIntrospectionException wtie) {
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		// The version is written before the superclass state, matching readExternal, which reads
		// one long first.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

	protected void super_writeExternal_ChangeProposalIteration(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// Both flags are false, so the superclass portion is read as part of this call.
		readVersion((wt.change2.ChangeProposalIteration) this, input, version, false, false);
	}

	protected void super_readExternal_ChangeProposalIteration(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	/**
	 * The class has no columns of its own, so both datastore methods only delegate.
	 */
	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		super.writeExternal(output);
	}

	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		super.readExternal(input);
	}

	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

	/**
	 * With skipSuper true this reads nothing, because the class writes nothing after the
	 * superclass state.
	 */
	boolean readVersion2454203546147727912L(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
		if (!skipSuper) super.readExternal(input);
		return true;
	}

	/**
	 * Reads the stream in the current format, otherwise falls back to readOldVersion
	 * and requests a rewrite of evolved blobbed objects.
	 **/
	protected boolean readVersion(ChangeProposalIteration thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper) throws IOException, ClassNotFoundException {
		int passback = 1;
		// Only the current version is handled here; any other value falls through to
		// readOldVersion.
		if (version == EXTERNALIZATION_VERSION_UID) return readVersion2454203546147727912L(input, version, skipSuper);
		boolean success = readOldVersion(input, version, canInstantiate, skipSuper);
		// Reached only if readOldVersion returns normally, which the version here never does.
		if (input instanceof PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return success;
	}

	/**
	 * Gives subclasses the superclass readVersion without this class's version check.
	 */
	protected boolean super_readVersion_ChangeProposalIteration(_ChangeProposalIteration thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper) throws IOException, ClassNotFoundException {
		return super.readVersion(thisObject, input, version, canInstantiate, skipSuper);
	}

	boolean readOldVersion(ObjectInput input, long version, boolean canInstantiate, boolean skipSuper) throws IOException, ClassNotFoundException {
		// Reports both the stream's version and the local one.
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
