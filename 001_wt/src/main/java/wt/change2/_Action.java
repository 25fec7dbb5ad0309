/*
 * Base for a foreign-key link from an owning change directive (role A) to a change action (role
 * B), with typed accessors that cast the stored role objects. Externalization writes a version UID
 * and then superclass state, with no fields of its own. Reading takes the UID first; a matching
 * UID reads superclass state, and any other goes to readOldVersion, which throws
 * InvalidClassException. The persistent-store read and write methods pass straight to the
 * superclass.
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

public abstract class _Action extends ForeignKeyLink implements Externalizable {

	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Names the concrete Action class, which getConceptualClassname reports.
	 */
	static final String CLASSNAME = Action.class.getName();

	// Generate role name-related Strings
	public static final String OWNING_CHANGE_DIRECTIVE_ROLE = "owningChangeDirective"; // -- Role A --
	/**
	 * Role B name, matching the getChangeAction accessor.
	 */
	public static final String CHANGE_ACTION_ROLE = "changeAction"; // -- Role B --

	public WTChangeDirective getOwningChangeDirective() {
		// Casts role A, so an object of another type there causes a ClassCastException.
		return (WTChangeDirective) getRoleAObject();
	}

	public void setOwningChangeDirective(WTChangeDirective directive) throws WTPropertyVetoException {
		setRoleAObject(directive);
	}

	/**
	 * The corresponding change action foreign key role name is {@link #CHANGE_ACTION_ROLE}.
	 * 
	 * @see #CHANGE_ACTION_ROLE
	 **/
	public ChangeAction getChangeAction() {
		// Casts role B the same way as the role A getter.
		return (ChangeAction) getRoleBObject();
	}

	public void setChangeAction(ChangeAction changeAction) throws WTPropertyVetoException {
		setRoleBObject(changeAction);
	}

	// Basic accessors and initializers
	/** Identifier for the conceptual class of this object. */
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return (WTIntrospector.getClassInfo(getConceptualClassname()));
	}

	/**
	 * Introspected display name, or on failure the text after the last '.', e.g. "Action".
	 */
	public String getType() {
		try {
			return this.getClassInfo().getDisplayName();
		} catch (WTIntrospectionException intrExcp) {
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/**
	 * Written first on each ObjectOutput stream and compared on read.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

	/**
	 * The UID must precede superclass state because readExternal reads it first.
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

	/**
	 * Lets subclasses run the superclass write without this class's UID header.
	 */
	protected void super_writeExternal_Action(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// Reads as a full, not blob-only, read.
		readVersion((Action) this, input, version, false, false);
	}

	protected void super_readExternal_Action(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException {
		super.readExternal(retrieve);
	}

	/**
	 * Skips superclass state when blobOnly is true; this class adds no fields to read.
	 */
	boolean readVersion2454203546147727912L(ObjectInput input, long version, boolean blobOnly) throws IOException, ClassNotFoundException {
		if (!blobOnly)
			super.readExternal(input);
		return true;
	}

	/**
	 * A matching UID goes to the current reader, with versionInfoStripped passed as its third
	 * argument; otherwise readOldVersion runs, and if it returns, PDS input requests a rewrite of
	 * the evolved blob.
	 */
	protected boolean readVersion(Action producer, ObjectInput input, long version, boolean blobOnly, boolean versionInfoStripped) throws IOException, ClassNotFoundException {
		final int VERSION_UNSUPPORTED = 1;
		if (version == EXTERNALIZATION_VERSION_UID)
			return readVersion2454203546147727912L(input, version, versionInfoStripped);
		boolean returnVal = true;
		returnVal = readOldVersion(input, version, blobOnly, versionInfoStripped);
		if (input instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return returnVal;
	}

	protected boolean super_readVersion_Action(_Action producer, ObjectInput input, long version, boolean blobOnly, boolean versionInfoStripped) throws IOException,
			ClassNotFoundException {
		return super.readVersion(producer, input, version, blobOnly, versionInfoStripped);
	}

	/**
	 * Rejects the stream and reports both the stream's UID and the local UID.
	 */
	boolean readOldVersion(ObjectInput input, long version, boolean blobOnly, boolean versionInfoStripped) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + version
				+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
