/*
 * Makes the change-reference-link type info Externalizable with a version tag and no field data.
 * writeExternal writes only EXTERNALIZATION_VERSION_UID, and readExternal reads one long and hands
 * it to readVersion. readVersion reads the current layout only when the long equals that constant;
 * otherwise readOldVersion throws InvalidClassException. Both persistent-store methods are empty,
 * so storing the object adds nothing of its own; the change reference link writes it as a nested
 * object.
 */
package wt.change2;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectMappable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;

public abstract class _ChangeReferenceLinkTypeInfo implements ObjectMappable, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = wt.change2.ChangeReferenceLinkTypeInfo.class.getName();
    
    /**
     * Prints as the fully qualified class name from getConceptualClassname.
     */
    public String toString() {
        return getConceptualClassname();
    }
    
    public String getConceptualClassname() {
        return CLASSNAME;
    }
    
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }
    
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    
    /**
     * The single long written here is all a stream holds for this object.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }
    
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long publicVersionUID = input.readLong();
        readVersion((ChangeReferenceLinkTypeInfo) this, input, publicVersionUID, false, false);
    }
    
    public void writeExternal(PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
    }
    
    public void readExternal(PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
    }
    
    /**
     * Nothing follows the version number in the current layout, so this returns true without
     * reading.
     */
    boolean readVersion957977401221134810L(ObjectInput input, long publicVersionUID, boolean readTransients)
         throws IOException, ClassNotFoundException 
    {
        return true;
    }
    
    protected boolean readVersion(ChangeReferenceLinkTypeInfo pInstance, ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
         throws IOException, ClassNotFoundException 
    {
        boolean result = true;
        if (publicVersionUID == EXTERNALIZATION_VERSION_UID) {
            result = readVersion957977401221134810L(input, publicVersionUID, readTransients);
        } else {
            // Should readOldVersion return rather than throw, reads through PDSObjectInput flag
            // the stored blob for rewriting.
            result = readOldVersion(input, publicVersionUID, skipSuper, readTransients);
            // an old-version blobbed object is asked to be rewritten
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return result;
    }
    
        boolean readOldVersion(ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
        throws IOException, ClassNotFoundException {
        // The exception text includes both the stream's version number and the local one.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + publicVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
    }
