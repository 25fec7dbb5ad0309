/*
 * Abstract base holding the stored state of a baseline configuration override: four object
 * references (path override, context, occurrence, master), a control branch and iteration info,
 * each with typed accessors. The setters for the four references pass through package-private
 * validators that veto a null reference, a reference with no referenced class, or one whose class
 * is not assignable to the expected type, before the field changes. The creator, modifier and
 * iteration accessors read through getIterationInfo and turn a NullPointerException into null, 0
 * or false. State moves by two routes. Java streams begin with a version long that readVersion
 * uses to pick a reader. The persistent-store interfaces write and read fields by name.
 */
package wt.configuration;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fc.PersistInfo;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.occurrence.PathOccurrence;
import wt.occurrence.PathOccurrenceContext;
import wt.occurrence.PathOccurrenceData;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.util.WTStringUtilities;
import wt.vc.ControlBranch;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.Mastered;

/**
 * readExternal casts this to BaselineConfigurationOverride, so stream deserialization through this
 * base works only for instances of that subclass.
 */
public abstract class _BaselineConfigurationOverride implements PathOccurrenceData, java.io.Externalizable
{
    static final long serialVersionUID = 1;
    
    /**
     *  Name of the localized message resource for this package.
     */        
    static final String RESOURCE = "wt.configuration.configurationResource";
    
    /**
     *  The fully qualified classname of the concrete class.
     */
    static final String CLASSNAME = BaselineConfigurationOverride.class.getName();

    /**
     * Only PATH_OVERRIDE_REFERENCE is used here, as the property name in the veto exceptions and
     * PropertyChangeEvents raised by pathOverrideReferenceValidate.
     */
    public static final String PATH_OVERRIDE = "pathOverride";
    public static final String PATH_OVERRIDE_REFERENCE = "pathOverrideReference";

    /**
     * Holds a reference rather than the object; getPathOverride resolves it through getObject on
     * every call.
     */
    ObjectReference pathOverrideReference;

    /**
     * Resolved by getContext. Only references whose class is assignable to PathOccurrenceContext
     * get past setContextReference.
     */
    ObjectReference contextReference;

    /**
     * Resolved by getOcc. Only references whose class is assignable to PathOccurrence get past
     * setOccReference.
     */
    ObjectReference occReference;

    /**
     * Resolved by getMaster. Only references whose class is assignable to Mastered get past
     * setMasterReference.
     */
    ObjectReference masterReference;

    /**
     * Written and read only on non-PDS Java streams and never passed to the storer or retriever,
     * so it does not survive a persistent-store round trip.
     */
    ControlBranch controlBranch;

    /**
     * Source for the note, creator, modifier, identifier, branch id and latest-flag accessors
     * below. Its setter vetoes null.
     */
    IterationInfo iterationInfo;

    /**
     * @see #setPathOverride
     * @see #getPathOverrideReference
     * @see #setPathOverrideReference
     * @see wt.configuration.ConfigurationManageable
     */
    public ConfigurationManageable getPathOverride()
    {
        // Returns null when no reference is set. Otherwise it casts the resolved object; the
        // setter's validator admits only ConfigurationManageable classes, but values loaded by
        // readExternal bypass that check.
        return (pathOverrideReference != null) ? (ConfigurationManageable) pathOverrideReference.getObject() : null;
    }

    /**
     * @see #setPathOverrideReference
     * @see #getPathOverride
     * @see wt.configuration.ConfigurationManageable
     */
    public ObjectReference getPathOverrideReference()
    {
        return pathOverrideReference;
    }

    /**
     * @see #setPathOverrideReference
     * @see #getPathOverride
     * @see #getPathOverrideReference
     * @see wt.configuration.ConfigurationManageable
     */
    public void setPathOverride(ConfigurationManageable _pathOverride)
    throws wt.util.WTPropertyVetoException, wt.util.WTException
    { 
        // Wraps a non-null argument in a new ObjectReference. A null argument is forwarded as
        // null, which the validator vetoes, so this setter cannot clear the override.
        setPathOverrideReference((_pathOverride == null) ? null : ObjectReference.newObjectReference( _pathOverride )); 
    }

    /**
     * @see #setPathOverrideReference
     * @see #getPathOverrideReference
     * @see wt.configuration.ConfigurationManageable
     */
    public void setPathOverrideReference(ObjectReference _pathOverrideReference)
    throws wt.util.WTPropertyVetoException
    {
        // Validation comes before assignment, so a vetoed value leaves the previous reference
        // unchanged.
        pathOverrideReferenceValidate(_pathOverrideReference);
        pathOverrideReference = _pathOverrideReference;
    }

    /**
     * @see #setPathOverrideReference
     * @see #getPathOverrideReference
     * @see wt.configuration.ConfigurationManageable
     */
    void pathOverrideReferenceValidate(ObjectReference _pathOverrideReference)
    throws wt.util.WTPropertyVetoException
    {
        // First rule: a missing reference, or one whose referenced class is unknown, is refused.
        // The event carries the current value as both old and new value.
        if(_pathOverrideReference == null || _pathOverrideReference.getReferencedClass() == null)
        {
            Object args[] = new Object[]
            {
              new PropertyDisplayName( CLASSNAME, PATH_OVERRIDE_REFERENCE )
            };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", args,
                    new java.beans.PropertyChangeEvent( this, PATH_OVERRIDE_REFERENCE , pathOverrideReference , pathOverrideReference ));
        }
        // Reached only with a non-null reference and class. It refuses any class not assignable to
        // ConfigurationManageable, reporting the property display name and the type name
        // "ObjectReference".
        if(_pathOverrideReference != null && _pathOverrideReference.getReferencedClass() != null && !ConfigurationManageable.class.isAssignableFrom(_pathOverrideReference.getReferencedClass())) {
            Object[] args00 = new Object[] {  new PropertyDisplayName(CLASSNAME, PATH_OVERRIDE_REFERENCE), "ObjectReference" };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35", args00,
                new java.beans.PropertyChangeEvent( this, PATH_OVERRIDE_REFERENCE, pathOverrideReference, pathOverrideReference) );
        }
    }

    public PathOccurrenceContext getContext()
    {
        // Same pattern as getPathOverride: null when unset, otherwise the resolved object cast to
        // PathOccurrenceContext.
        return (contextReference != null) ? (PathOccurrenceContext) contextReference.getObject() : null;
    }

    public ObjectReference getContextReference()
    {
        return contextReference;
    }

    public void setContext(PathOccurrenceContext _context)
    throws wt.util.WTPropertyVetoException, wt.util.WTException
    {
        // A null context becomes a null reference, which contextReferenceValidate vetoes.
        setContextReference((_context == null) ? null : ObjectReference.newObjectReference(_context));
    }

    public void setContextReference(ObjectReference _contextReference)
    throws wt.util.WTPropertyVetoException
    {
        // The field changes only if validation does not throw.
        contextReferenceValidate(_contextReference);
        this.contextReference = _contextReference;
    }

    void contextReferenceValidate(ObjectReference _contextReference)
    throws wt.util.WTPropertyVetoException
    {
        // Same two-stage check as for the path override, labelled with the literal property name
        // "contextReference" because no constant exists for it.
        if (_contextReference == null || _contextReference.getReferencedClass() == null) {
            Object args[] = new Object[]
            {
              new PropertyDisplayName( CLASSNAME, "contextReference" )
            };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", args, new java.beans.PropertyChangeEvent(this, "contextReference", contextReference, contextReference));
        }
        if (_contextReference != null && _contextReference.getReferencedClass() != null && !PathOccurrenceContext.class.isAssignableFrom(_contextReference.getReferencedClass())) {
            Object[] args00 = new Object[] {  new PropertyDisplayName(CLASSNAME, "contextReference"), "ObjectReference" };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35" , args00, new java.beans.PropertyChangeEvent( this, "contextReference", contextReference, contextReference) );
        }
    }

    /**
     * Null when unset, otherwise the resolved object cast to PathOccurrence.
     */
    public PathOccurrence getOcc()
    {
        return (occReference != null) ? (PathOccurrence) occReference.getObject() : null;
    }

    public ObjectReference getOccReference()
    {
        return occReference;
    }

    public void setOcc(PathOccurrence _occ)
    throws wt.util.WTPropertyVetoException, wt.util.WTException
    {
        // A null occurrence becomes a null reference and is vetoed by occReferenceValidate.
        setOccReference((_occ == null) ? null : ObjectReference.newObjectReference(_occ));
    }

    public void setOccReference(ObjectReference _occReference)
    throws wt.util.WTPropertyVetoException
    {
        occReferenceValidate(_occReference);
        this.occReference = _occReference;
    }

    void occReferenceValidate(ObjectReference _occReference)
    throws wt.util.WTPropertyVetoException
    {
        // Refuses a missing reference or class, then any class not assignable to PathOccurrence.
        if (_occReference == null || _occReference.getReferencedClass() == null) {
            Object args[] = new Object[]
            {
              new PropertyDisplayName( CLASSNAME, "occReference" )
            };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", args, new java.beans.PropertyChangeEvent(this, "occReference", occReference, occReference));
        }
        if (_occReference != null && _occReference.getReferencedClass() != null && !PathOccurrence.class.isAssignableFrom(_occReference.getReferencedClass())) {
            Object[] args00 = new Object[] {  new PropertyDisplayName(CLASSNAME, "occReference"), "ObjectReference" };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35" , args00, new java.beans.PropertyChangeEvent( this, "occReference", occReference, occReference) );
        }
    }

    public Mastered getMaster()
    {
        // Null when unset, otherwise the resolved object cast to Mastered.
        return (masterReference != null) ? (Mastered) masterReference.getObject() : null;
    }

    public ObjectReference getMasterReference()
    {
        return masterReference;
    }

    public void setMaster(Mastered _master)
    throws wt.util.WTPropertyVetoException, wt.util.WTException
    {
        // Casts the argument to PathOccurrenceDataMaster before wrapping it. A Mastered of another
        // type throws ClassCastException here rather than a property veto.
        setMasterReference((_master == null) ? null : ObjectReference.newObjectReference((wt.occurrence.PathOccurrenceDataMaster) _master));
    }

    public void setMasterReference(ObjectReference _masterReference)
    throws wt.util.WTPropertyVetoException
    {
        masterReferenceValidate(_masterReference);
        this.masterReference = _masterReference;
    }

    void masterReferenceValidate(ObjectReference _masterReference)
    throws wt.util.WTPropertyVetoException
    {
        // The validator accepts any Mastered class. This is wider than the cast in setMaster, so
        // setMasterReference can store references that setMaster cannot build.
        if (_masterReference == null || _masterReference.getReferencedClass() == null) {
            Object args[] = new Object[]
            {
              new PropertyDisplayName( CLASSNAME, "masterReference" )
            };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", args, new java.beans.PropertyChangeEvent(this, "masterReference", masterReference, masterReference));
        }
        if (_masterReference != null && _masterReference.getReferencedClass() != null && !Mastered.class.isAssignableFrom(_masterReference.getReferencedClass())) {
            Object[] args00 = new Object[] {  new PropertyDisplayName(CLASSNAME, "masterReference"), "ObjectReference" };
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35" , args00, new java.beans.PropertyChangeEvent( this, "masterReference", masterReference, masterReference) );
        }
    }

    public ControlBranch getControlBranch()
    {
        return controlBranch;
    }

    /**
     * controlBranchValidate has an empty body, so every value, null included, is assigned.
     */
    public void setControlBranch(ControlBranch _controlBranch)
    throws wt.util.WTPropertyVetoException
    {
        controlBranchValidate(_controlBranch);
        this.controlBranch = _controlBranch;
    }

    void controlBranchValidate(ControlBranch _controlBranch)
    throws wt.util.WTPropertyVetoException
    {
    }

    public IterationInfo getIterationInfo()
    {
        return iterationInfo;
    }

    public void setIterationInfo(IterationInfo _iterationInfo)
    throws wt.util.WTPropertyVetoException
    {
        iterationInfoValidate(_iterationInfo);
        this.iterationInfo = _iterationInfo;
    }

    void iterationInfoValidate(IterationInfo _iterationInfo)
    throws wt.util.WTPropertyVetoException
    {
        // Null iteration info is vetoed. Unlike the reference validators, its event carries the
        // current value as old and the rejected value as new.
        if (_iterationInfo == null) {
            Object args[] = new Object[]
            {
              new PropertyDisplayName( CLASSNAME, "iterationInfo" )
            };
            throw new wt.util.WTPropertyVetoException( "wt.fc.fcResource", "22", args, new java.beans.PropertyChangeEvent(this, "iterationInfo", iterationInfo, _iterationInfo));
        }
    }

    public String getIterationNote()
    {
        // With no iteration info the call throws NullPointerException, which is caught and turned
        // into null. A NullPointerException raised inside getNote also yields null.
        try {
            return getIterationInfo().getNote();
        }  catch (NullPointerException e) {
            return null;
        }
    }

    public String getCreatorEMail()
    {
        try {
            // Goes through getCreator, which itself returns null when iteration info is missing.
            // Dereferencing that null throws, and the catch returns null.
            return getCreator().getEMail();
        }  catch (NullPointerException e) {
            return null;
        }

    }

    public String getCreatorName()
    {
        try {
            return getCreator().getName();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public String getCreatorFullName()
    {
        try {
            return getCreator().getFullName();
        } catch (NullPointerException e) {
            return null;
        }

    }


    /**
     * Null when iteration info is missing. Otherwise it returns whatever getModifier yields.
     */
    public WTPrincipalReference getModifier()
    {
        try {
            return getIterationInfo().getModifier();
        }catch (NullPointerException e) {
            return null;
        }
    }

    public String getModifierEMail()
    {
        try {
            // A two-step chain: missing iteration info and a null modifier both end in the caught
            // exception and a null result.
            return getIterationInfo().getModifier().getEMail();
        }catch (NullPointerException e) {
            return null;
        }

    }

    public String getModifierName()
    {
        try {
            return getIterationInfo().getModifier().getName();
        }catch (NullPointerException e) {
            return null;
        }
    }

    public String getModifierFullName()
    {
        try {
            return getIterationInfo().getModifier().getFullName();
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    public IterationIdentifier getIterationIdentifier()
    {
        try {
            return getIterationInfo().getIdentifier();
        }catch (NullPointerException e) {
            return null;
        }
    }

    public long getBranchIdentifier()
    {
        try {
            // Returns 0L when iteration info is missing, so callers cannot tell that case from a
            // real branch id of 0.
            return getIterationInfo().getBranchId();
        }catch (NullPointerException e) {
            return 0L;
        }
    }

    public boolean isLatestIteration()
    {
        try {
            // Reports false when iteration info is missing, the same as a stored non-latest
            // iteration.
            return getIterationInfo().isLatest();
        }catch (NullPointerException e) {
            return false;
        }
    }


    public WTPrincipalReference getCreator()
    {
        try {
            return getIterationInfo().getCreator();
        }catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Created eagerly, so getPersistInfo returns non-null on a new object until setPersistInfo or
     * a read replaces it.
     */
    PersistInfo thePersistInfo = new PersistInfo();

    /**
     * Access the object's PersistInfo
     * @see wt.fc.PersistInfo
     */
    public PersistInfo getPersistInfo()
    {
        return thePersistInfo;
    }

    /**
     * Access the object's PersistInfo
     * @see wt.fc.PersistInfo
     */
    public void setPersistInfo( PersistInfo persistInfo )
    {
        thePersistInfo = persistInfo;
    }

    /**
     * Returns a String representation of this object
     */
    public String toString()
    {
        // Gives the conceptual class name only, so two different instances print the same.
        return getConceptualClassname();
    }

    /**
     * Returns the fully qualified conceptual classname for this class.
     */
    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    /**
     * Returns the ClassInfo for this class.
     * @see wt.introspection.ClassInfo
     */
    public ClassInfo getClassInfo()
    throws WTIntrospectionException
    {
        // Looks up introspection metadata by the conceptual class name, not by the runtime class.
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Return the localized, human readable classname for this type.
     */
    public String getType()
    {
        try {
            // If introspection fails, the result falls back to WTStringUtilities.tail of the
            // conceptual class name split on '.', and no exception reaches the caller.
            return getClassInfo().getDisplayName();
        } catch (WTIntrospectionException e) {
            return WTStringUtilities.tail(getConceptualClassname(),'.');
        }
    }

    /**
     * Returns true if this object and other represent the same persistent object.
     */
    public boolean equals(Object o)
    {
        // Identity is decided by PersistenceHelper, not by field values. equals and hashCode both
        // delegate there so they stay consistent; changing one means changing the other.
        return PersistenceHelper.equals( this, o );
    }

    /**
     * Returns a hashcode of this object consistent with its equality.
     */
    public int hashCode()
    {
        return PersistenceHelper.hashCode( this );
    }


    /**
     *  Classversion of the Serialized Form
     */
    public static final long EXTERNALIZATION_VERSION_UID = 5085482078630678865L;

    /**
     * Write the object's persistent state out to the passed ObjectOutput stream
     */
    public void writeExternal( java.io.ObjectOutput output )
    throws java.io.IOException
    {
        // The version long comes first so that readExternal can read it back and choose the
        // matching field reader.
        output.writeLong( EXTERNALIZATION_VERSION_UID );

        // Field order is context, iterationInfo, master, occ, pathOverride, persistInfo, then the
        // optional control branch. readVersion5085482078630678865L must read in exactly this
        // order.
        output.writeObject( contextReference );
        output.writeObject( iterationInfo );
        output.writeObject( masterReference );
        output.writeObject( occReference );
        output.writeObject( pathOverrideReference );
        output.writeObject( thePersistInfo );
        // Control branch is skipped for PDSObjectOutput. The reader makes the matching
        // PDSObjectInput test, so the two conditions must stay paired.
        if( !(output instanceof PDSObjectOutput) )
        {
            output.writeObject( controlBranch );
        }
    }

    /**
     * Read the object's persistent state in from the passed ObjectInput stream
     */
    public void readExternal( java.io.ObjectInput input )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        long version = input.readLong();

        // passThrough and skipSuper start as false. The cast requires this object to be a
        // BaselineConfigurationOverride.
        readVersion( (BaselineConfigurationOverride) this, input, version, false, false );
    }

    /**
     * Write the object's persistent state out using the passed PersistentStoreIfc
     * @see wt.pds.PersistentStoreIfc
     */
    public void writeExternal( wt.pds.PersistentStoreIfc storer )
        throws java.sql.SQLException, wt.pom.DatastoreException
    {
        // Six named fields go to the store, with no control branch. The names and types must match
        // those the retriever reads below.
        storer.writeObject( "contextReference", contextReference, ObjectReference.class, true );
        storer.writeObject( "iterationInfo", iterationInfo, IterationInfo.class, true );
        storer.writeObject( "masterReference", masterReference, ObjectReference.class, true );
        storer.writeObject( "occReference", occReference, ObjectReference.class, true );
        storer.writeObject( "pathOverrideReference", pathOverrideReference, ObjectReference.class, true );
        storer.writeObject( "thePersistInfo", thePersistInfo, PersistInfo.class, true );
   }

    /**
     * Read the object's persistent state in using the passed PersistentRetrieveIfc
     * @see wt.pds.PersistentRetrieveIfc
     */
    public void readExternal( wt.pds.PersistentRetrieveIfc retriever )
        throws java.sql.SQLException, wt.pom.DatastoreException
    {
        // Each field is read by the same name it was stored under, and the current value is passed
        // in alongside.
        contextReference = (ObjectReference) retriever.readObject( "contextReference", contextReference, ObjectReference.class, true );
        iterationInfo = (IterationInfo) retriever.readObject( "iterationInfo", iterationInfo, IterationInfo.class, true );
        masterReference = (ObjectReference) retriever.readObject( "masterReference", masterReference, ObjectReference.class, true );
        occReference = (ObjectReference) retriever.readObject( "occReference", occReference, ObjectReference.class, true );
        pathOverrideReference = (ObjectReference) retriever.readObject( "pathOverrideReference", pathOverrideReference, ObjectReference.class, true );
        thePersistInfo = (PersistInfo) retriever.readObject( "thePersistInfo", thePersistInfo, PersistInfo.class, true );

    }

    /** Read the object's persistent state in using the passed ObjectInput stream
     * to the class definition at the time of serialization.
     */
    boolean readVersion5085482078630678865L( java.io.ObjectInput input,long version, boolean skipSuper)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Reads in the writer's order. A mismatch would cast a stream object to the wrong type and
        // throw ClassCastException.
        contextReference = (ObjectReference) input.readObject();
        iterationInfo = (IterationInfo) input.readObject();
        masterReference = (ObjectReference) input.readObject();
        occReference = (ObjectReference) input.readObject();
        pathOverrideReference = (ObjectReference) input.readObject();
        thePersistInfo = (PersistInfo) input.readObject();
        // Mirrors the writer's condition, so a PDS stream leaves controlBranch at its current
        // value.
        if( !(input instanceof PDSObjectInput) )
        {
            controlBranch = (ControlBranch) input.readObject();
        }
        // Returning true reports a current-layout read. skipSuper has no effect here because this
        // class extends no persistable base.
        return true;
    }

    /**
     * Reads the stream with the reader matching its externalization version.
     */
    protected  boolean readVersion( wt.configuration.BaselineConfigurationOverride thisObject, java.io.ObjectInput input, long version, boolean passThrough, boolean skipSuper )
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        /*=====================================================================
            At the time of serialization, the following was set
            to be the externalizationVersionUID.
         *=====================================================================*/
        if (version == EXTERNALIZATION_VERSION_UID){
            // A stream written with the current version constant goes straight to the
            // current-layout reader.
            return readVersion5085482078630678865L(input, version, skipSuper);
        }

        if (version == EXTERNALIZATION_VERSION_UID){
            return ((BaselineConfigurationOverride) this).readVersion5085482078630678865L(input, version, skipSuper);
        }


        // Any other version goes to readOldVersion. As written in this class, that method throws,
        // so the lines after it are reached only through an override in this package.
        boolean rewrite = readOldVersion( input, version , passThrough, skipSuper);

        // Only reads from PDSObjectInput call
        // EvolvableHelper.requestRewriteOfEvolvedBlobbedObject. Plain Java streams do not.
        if( input instanceof PDSObjectInput )
        {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return rewrite;
    }

    boolean readOldVersion( java.io.ObjectInput input,long version, boolean passThrough, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // The message names both UIDs. For example, a stream version of 7 reports "stream
        // classdesc externalizationVersionUID=7" followed by the local
        // EXTERNALIZATION_VERSION_UID.
        throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible: " +
            "stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
