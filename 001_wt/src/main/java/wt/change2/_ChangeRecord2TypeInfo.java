/*
 * Gives the change-record type info a versioned Externalizable form that carries no field data.
 * writeExternal emits only the version number, and readExternal reads that number back and hands
 * it to readVersion. readVersion accepts the stream only when the number equals
 * EXTERNALIZATION_VERSION_UID; any other number goes to readOldVersion, which throws
 * InvalidClassException. The PersistentStoreIfc and PersistentRetrieveIfc methods are empty, so
 * storing this object adds nothing of its own.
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

public abstract class _ChangeRecord2TypeInfo implements ObjectMappable, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = wt.change2.ChangeRecord2TypeInfo.class.getName();
    
    /**
     * Renders as the fully qualified class name, the same string getConceptualClassname returns.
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
    
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }
    
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long publicVersionUID = input.readLong();
        readVersion((ChangeRecord2TypeInfo) this, input, publicVersionUID, false, false);
    }
    
    /**
     * Writes nothing to the persistent store, and the matching reader below reads nothing.
     */
    public void writeExternal(PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
    }
    
    public void readExternal(PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
    }
    
    /**
     * The current layout has no fields after the version number, so there is nothing left to read
     * and the read always succeeds.
     */
    boolean readVersion957977401221134810L(ObjectInput input, long publicVersionUID, boolean readTransients)
         throws IOException, ClassNotFoundException 
    {
        return true;
    }
    
    protected boolean readVersion(ChangeRecord2TypeInfo pInstance, ObjectInput input, long publicVersionUID, boolean skipSuper, boolean readTransients)
         throws IOException, ClassNotFoundException 
    {
        boolean result = true;
        if (publicVersionUID == EXTERNALIZATION_VERSION_UID) {
            result = readVersion957977401221134810L(input, publicVersionUID, readTransients);
        } else {
            // If readOldVersion returns instead of throwing, a stream read through PDSObjectInput
            // is flagged so the stored blob is rewritten in the current layout.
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
        // The message names both version numbers, so a mismatch shows which version the stream
        // carries.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + publicVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
    }
