/*
 * A type-info value with no fields of its own: its stream form is just its externalization
 * version, and its datastore form is empty. readExternal reads that version and passes it to
 * readVersion, which accepts only the current value and otherwise calls readOldVersion, which
 * throws InvalidClassException. toString and the class-info lookup both use
 * ChangeProcessLinkTypeInfo's name.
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

/**
 * Type information for the ChangeProcessLink.
 **/
public abstract class _ChangeProcessLinkTypeInfo implements ObjectMappable, Externalizable {
    static final long serialVersionUID = 1;

    static final String RESOURCE = "wt.change2.change2Resource";

    static final String CLASSNAME = ChangeProcessLinkTypeInfo.class.getName();

    public String toString() {
	return getConceptualClassname();
    }

    public String getConceptualClassname() {
	return CLASSNAME;
    }

    public ClassInfo getClassInfo() throws WTIntrospectionException {
	return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * The version long is the entire stream form, so readExternal must read exactly one long and
     * nothing more.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
	output.writeLong( EXTERNALIZATION_VERSION_UID );
    }

    public void readExternal(ObjectInput input)
            throws IOException, ClassNotFoundException {
	long version = input.readLong();
	readVersion(( wt.change2.ChangeProcessLinkTypeInfo) this, input, version, false, false);
    }

    /**
     * Empty, because the class has no fields to store; the matching datastore read below is empty
     * for the same reason.
     */
    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
    }

    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
    }

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
     * Nothing follows the version in the stream, so a match needs no further reads; skipSuper has
     * no effect, because the superclass is Object.
     */
    boolean readVersion957977401221134810L(ObjectInput input, long version, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	return true;
    }

    /**
     * Reads the stream in the current format, otherwise falls back to readOldVersion
     * and requests a rewrite of evolved blobbed objects.
     **/
    protected boolean readVersion(ChangeProcessLinkTypeInfo thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	int passback = 1;
	if (version == EXTERNALIZATION_VERSION_UID)
	  return readVersion957977401221134810L(input, version, skipSuper);
	// Reached only if readOldVersion returns normally, since as written here it always throws.
	boolean success = readOldVersion(input, version, canInstantiate, skipSuper);
	if (input instanceof PDSObjectInput)
	  EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
	return success;
    }

    boolean readOldVersion(ObjectInput input, long version, boolean canInstantiate, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	// The message gives the version found in the stream next to the local one.
	throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }
}
