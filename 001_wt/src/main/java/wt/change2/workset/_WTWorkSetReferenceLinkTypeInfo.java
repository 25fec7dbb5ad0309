/*
 * Base for the work-set reference link type info, whose externalized form is just one long version
 * tag. Writing puts the tag out; reading takes it in and lets readVersion compare it with the
 * local tag, using the current reader on a match and readOldVersion otherwise. Both database hooks
 * are empty, so no fields are stored. CLASSNAME names WTWorkSetReferenceLinkTypeInfo, which
 * toString and getClassInfo both report.
 */
package wt.change2.workset;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectMappable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

public abstract class _WTWorkSetReferenceLinkTypeInfo implements ObjectMappable, Externalizable {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.change2.workset.worksetResource";
	static final String CLASSNAME = WTWorkSetReferenceLinkTypeInfo.class.getName();

	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	@Override
	public String toString() {
		return this.getConceptualClassname();
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(this.getConceptualClassname());
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// Nothing follows the tag, so readers must consume exactly one long.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long localVersionID = input.readLong();
		// The boolean result of readVersion is dropped, and the cast requires this instance to be
		// a WTWorkSetReferenceLinkTypeInfo.
		readVersion((WTWorkSetReferenceLinkTypeInfo) this, input, localVersionID, false, false);
	}

	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException {
	}

	boolean readVersion957977401221134810L(ObjectInput input, long remoteVersionID, boolean useNewReadFormat) throws IOException, ClassNotFoundException {

		return true;
	}

	protected boolean readVersion(WTWorkSetReferenceLinkTypeInfo _WTWorkSetReferenceLinkTypeInfo, ObjectInput input, long version, boolean useNewReadFormat, boolean isNestedWithinOpt) throws IOException, ClassNotFoundException {

		boolean requestBlobRewrite = false;
		// On a matching tag the current reader consumes nothing more and returns true, so the
		// rewrite request comes back true.
		if (version == EXTERNALIZATION_VERSION_UID) {
			requestBlobRewrite = readVersion957977401221134810L(input, version, isNestedWithinOpt);
		} else {
			// A mismatched tag reaches readOldVersion, which as written throws, so the rewrite
			// request below runs only if a same-package override returns.
			requestBlobRewrite = readOldVersion(input, version, useNewReadFormat, isNestedWithinOpt);
			if (input instanceof PDSObjectInput) {
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
		}

		return requestBlobRewrite;
	}

	/**
	 * Implementation of this method in subclass must use the version in order to read the content correctly.
	 */
	boolean readOldVersion(ObjectInput input, long remoteVersionID, boolean useNewReadFormat, boolean isNestedWithinOpt) throws IOException, ClassNotFoundException {
		// The message carries both tags, for example remote 7 against the local value, so
		// incompatible streams can be diagnosed.
		throw new InvalidClassException(CLASSNAME, "Local class not compatible:" + " stream classdesc externalizationVersionUID=" + remoteVersionID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
