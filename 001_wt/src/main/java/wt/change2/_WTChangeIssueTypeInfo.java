/*
 * Gives WTChangeIssueTypeInfo its conceptual class name, its introspection lookup and its
 * externalized form. The type carries no fields of its own, so the stream form is only the
 * externalization version number, and the persistent-store read and write do nothing. Reading
 * checks that number: a match consumes nothing more, and any other value is handed to
 * readOldVersion, which throws InvalidClassException.
 */
package wt.change2;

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

public abstract class _WTChangeIssueTypeInfo
implements ObjectMappable, Externalizable
{
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = WTChangeIssueTypeInfo.class.getName();
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	/**
	 * Prints the conceptual class name rather than any state, so every instance prints the same
	 * text.
	 */
	public String toString()
	{
		return getConceptualClassname();
	}

	public String getConceptualClassname()
	{
		return CLASSNAME;
	}

	public ClassInfo getClassInfo()
	throws WTIntrospectionException
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Only the version number is written, so readExternal must consume exactly one long before
	 * dispatching.
	 */
	public void writeExternal(ObjectOutput output)
	throws IOException
	{
		output.writeLong(957977401221134810L);
	}

	public void readExternal(ObjectInput input)
	throws IOException, ClassNotFoundException
	{
		long versionUid = input.readLong();
		readVersion((WTChangeIssueTypeInfo)this, input, versionUid, false, false);
	}

	/**
	 * No columns are written for this type.
	 */
	public void writeExternal(PersistentStoreIfc store)
	throws SQLException, DatastoreException
	{
	}

	public void readExternal(PersistentRetrieveIfc retrieve)
	throws SQLException, DatastoreException
	{
	}

	/**
	 * The current version has nothing after the number, so it returns true without touching the
	 * stream.
	 */
	boolean readVersion957977401221134810L(ObjectInput input, long versionUid, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		return true;
	}

	// Dispatches on the externalization version read from the stream
	protected boolean readVersion(WTChangeIssueTypeInfo info, ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		int i = 1;
		if (versionUid == 957977401221134810L)
			return readVersion957977401221134810L(input, versionUid, superDone);
		// The rewrite request after this call is reached only if readOldVersion returns normally,
		// which in this class it never does.
		boolean result = readOldVersion(input, versionUid, passThrough, superDone);
		if ((input instanceof PDSObjectInput))
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return result;
	}

	boolean readOldVersion(ObjectInput input, long versionUid, boolean passThrough, boolean superDone)
	throws IOException, ClassNotFoundException
	{
		throw new InvalidClassException(CLASSNAME, new StringBuilder().append("Local class not compatible: stream classdesc externalizationVersionUID=").append(versionUid).append(" local class externalizationVersionUID=").append(957977401221134810L).toString());
	}
}
