/*
 * Keeps a link whose role A and role B objects are FlexibleChangeItems, exposed as parent and
 * child, plus one ChangeProcessLinkTypeInfo value that travels with the link through both stream
 * and datastore externalization. On a stream write, the externalization version goes first, then
 * the superclass state, then the type info. readExternal reads that version and hands it to
 * readVersion: a matching version reads the superclass state (unless skipSuper is set) and then
 * the type info, in the same order; any other version goes to readOldVersion, which throws. The
 * datastore pair stores the type info under the "typeInfoChangeProcessLink" name, after the
 * superclass fields.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * Link between a parent and a child FlexibleChangeItem.
 * <BR>
 * Note: This class implements Externalizable,
 * and a concrete subclass must provide a public
 * no-arg constructor prior to readExternal/writeExternal
 * via externalization.
 **/
public abstract class _ChangeProcessLink extends FlexibleChangeLink
	        implements ChangeProcessLinkTypeInterface, Externalizable {
    static final long serialVersionUID = 1;

    static final String RESOURCE = "wt.change2.change2Resource";

    static final String CLASSNAME = ChangeProcessLink.class.getName();


    public _ChangeProcessLink() {}

    /**
     * The cast assumes role A holds a FlexibleChangeItem; any other object there gives a
     * ClassCastException.
     */
    public FlexibleChangeItem getParent() {
	return (FlexibleChangeItem) getRoleAObject();
    }

    public void setParent(FlexibleChangeItem parent) {
	setRoleAObject(parent);
    }

    public FlexibleChangeItem getChild() {
	return (FlexibleChangeItem) getRoleBObject();
    }

    public void setChild(FlexibleChangeItem child) {
	setRoleBObject(child);
    }

    /**
     * Starts as a new instance, so a freshly built link has non-null type info until a setter or
     * either readExternal replaces it.
     */
    ChangeProcessLinkTypeInfo typeInfoChangeProcessLink = new ChangeProcessLinkTypeInfo();

    public ChangeProcessLinkTypeInfo getTypeInfoChangeProcessLink() {
	return typeInfoChangeProcessLink;
    }

    public void setTypeInfoChangeProcessLink(ChangeProcessLinkTypeInfo typeInfoChangeProcessLink) {
	this.typeInfoChangeProcessLink = typeInfoChangeProcessLink;
    }

    /**
     * Returns ChangeProcessLink's name rather than the runtime class, so a subclass reports the
     * same class info and type unless it overrides this.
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
	// If introspection fails, the name is cut at the last '.', for example
	// "wt.change2.ChangeProcessLink" gives "ChangeProcessLink".
	try {
	    return getClassInfo().getDisplayName();
	} catch (WTIntrospectionException wtie) {
	    return WTStringUtilities.tail(getConceptualClassname(), '.');
	}
    }

    public void writeExternal(ObjectOutput output) throws IOException {
	// The version must come first, because readExternal reads a long before anything else; the
	// super-then-type-info order must match what readVersion_5228125824078434737L reads.
	output.writeLong( EXTERNALIZATION_VERSION_UID );
	super.writeExternal(output);
	output.writeObject(typeInfoChangeProcessLink);
    }

    protected void super_writeExternal_ChangeProcessLink(ObjectOutput output) throws IOException {
	super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
            throws IOException, ClassNotFoundException {
	long version = input.readLong();
	// Both flags are false here, so the superclass portion is read within this call instead of
	// being skipped.
	readVersion(( wt.change2.ChangeProcessLink) this, input, version, false, false);
    }

    protected void super_readExternal_ChangeProcessLink(ObjectInput input)
            throws IOException, ClassNotFoundException {
	super.readExternal(input);
    }

    public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
	super.writeExternal(output);
	output.writeObject("typeInfoChangeProcessLink", typeInfoChangeProcessLink, ChangeProcessLinkTypeInfo.class, true);
    }

    public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
	super.readExternal(input);
	// Read after the superclass fields, in the same order the datastore write used.
	typeInfoChangeProcessLink = (ChangeProcessLinkTypeInfo) input.readObject("typeInfoChangeProcessLink", typeInfoChangeProcessLink, ChangeProcessLinkTypeInfo.class, true);
    }

    public static final long EXTERNALIZATION_VERSION_UID = -5228125824078434737L;

    /**
     * Mirrors the stream write; skipSuper lets a caller that has already consumed the superclass
     * portion read only the type info.
     */
    boolean readVersion_5228125824078434737L(ObjectInput input, long version, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	if (!skipSuper)
	 super.readExternal(input);
	typeInfoChangeProcessLink = (ChangeProcessLinkTypeInfo) input.readObject();
	return true;
    }

    /**
     * Reads the stream in the current format, otherwise falls back to readOldVersion
     * and requests a rewrite of evolved blobbed objects.
     **/
    protected boolean readVersion(ChangeProcessLink thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	int passback = 1;
	if (version == EXTERNALIZATION_VERSION_UID)
	  return readVersion_5228125824078434737L(input, version, skipSuper);
	boolean success = readOldVersion(input, version, canInstantiate, skipSuper);
	// Reached only if readOldVersion returns normally; it then asks for a rewrite, and only when
	// the stream is a PDSObjectInput.
	if (input instanceof PDSObjectInput)
	  EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
	return success;
    }

    protected boolean super_readVersion_ChangeProcessLink(_ChangeProcessLink thisObject, ObjectInput input, long version, boolean canInstantiate, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	// Lets subclasses reach the superclass readVersion directly, bypassing the version dispatch in
	// this class.
	return super.readVersion(thisObject, input, version, canInstantiate, skipSuper);
    }

    boolean readOldVersion(ObjectInput input, long version, boolean canInstantiate, boolean skipSuper)
            throws IOException, ClassNotFoundException {
	// The message carries both the stream's version and the local one, so a mismatch can be traced
	// from the exception alone.
	throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }
}
