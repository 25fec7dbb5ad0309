/*
 * Holds the value constraint that a container constraint wraps, and writes it to and reads it from
 * an Externalizable stream. writeExternal puts the externalization version long first and the
 * constraint second. readExternal reads that long, and readVersion chooses a reader from it, so
 * both methods must keep that order. A matching version reads the constraint back. Any other
 * version goes to readOldVersion, which throws InvalidClassException.
 */
package wt.epm.attributes;

/**
 * Superclass of {@link EPMIBAContainerConstraint}, as the annotation processor writes it, with the
 * wrapped value constraint (theValueConstraint) that the subclass reads and sets.
 */
@SuppressWarnings("all")
public abstract class _EPMIBAContainerConstraint implements wt.fc.NetFactor, wt.iba.constraint.AttributeConstraint, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.epm.attributes.attributesResource";
    static final String CLASSNAME = EPMIBAContainerConstraint.class.getName();

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /** The value constraint this container constraint wraps. */
    wt.iba.constraint.ValueConstraint theValueConstraint;

    /**
     * Null is refused with a veto exception whose PropertyChangeEvent carries the old and new
     * values, so only a non-null constraint reaches the field through this setter.
     */
    public void setValueConstraint(wt.iba.constraint.ValueConstraint valueConstraint) throws wt.util.WTPropertyVetoException {
        if (valueConstraint == null)
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "22",
                    new Object[] { new wt.introspection.PropertyDisplayName(CLASSNAME, "valueConstraint") },
                    new java.beans.PropertyChangeEvent(this, "valueConstraint", theValueConstraint, valueConstraint));
        theValueConstraint = valueConstraint;
    }

    /**
     * writeExternal writes this value first and readVersion compares against it, so a stream
     * written under another value ends in readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -5081445018040386754L;

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(theValueConstraint);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        // The version long is taken off the stream here; passing false, false means the read does
        // not pass up the hierarchy and the superclass part is still unread.
        readVersion((EPMIBAContainerConstraint) this, input, input.readLong(), false, false);
    }

    protected void super_readExternal_EPMIBAContainerConstraint(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
    }

    protected boolean readVersion(EPMIBAContainerConstraint thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        // This literal equals EXTERNALIZATION_VERSION_UID.
        if (readSerialVersionUID == -5081445018040386754L)
            return readVersion_5081445018040386754L(input, readSerialVersionUID, superDone);
        boolean success = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, superDone);
        // Only for PDS input is a rewrite of the evolved blobbed object requested.
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return success;
    }

    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    boolean readVersion_5081445018040386754L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        // With superDone false the superclass hook runs first; it reads nothing, so the next
        // object on the stream is the constraint.
        if (!superDone)
            super_readExternal_EPMIBAContainerConstraint(input);
        // Reads the object that writeExternal wrote after the version long.
        theValueConstraint = (wt.iba.constraint.ValueConstraint) input.readObject();
        return true;
    }
}
