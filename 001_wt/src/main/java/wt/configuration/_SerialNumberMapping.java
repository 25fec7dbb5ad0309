package wt.configuration;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;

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
import wt.occurrence.PathOccurrenceDataMaster;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.util.WTStringUtilities;
import wt.vc.ControlBranch;
import wt.vc.IterationIdentifier;
import wt.vc.IterationInfo;
import wt.vc.Mastered;

/**
 * This is an Object that associates a SerialNumber to a unique instance, if 
 * applicable, as well as to a Context and Edge.  This object provides the 
 * associativity between the two abstractions.
 */
public abstract class _SerialNumberMapping implements PathOccurrenceData, Externalizable {
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.configuration.configurationResource";
    static final String CLASSNAME = SerialNumberMapping.class.getName();

    /**
     *   Number of items order through this
     **/
    public static final String AMOUNT = "amount";
    /**
     * Every new mapping counts as one unit until setAmount is called.
     */
    double amount = (double) 1.0;

  /**
   * Get the amount instance variable
   * @return double
   **/
    public double getAmount() {
        return amount;
    }

  /**
   * Set the amount instance variable
   * @param _amount double
   **/
    public void setAmount( double _amount ) {
        // Any double is stored as given, including zero, negative values and NaN.
        this.amount = _amount;
    }

    /**
     *   Serialized Instance Mapping
     **/
    public static final String SERIALIZED_INSTANCE = "serializedInstance";

  /**
   * Get the serializedInstance instance variable
   * @return wt.configuration.SerialNumberedInstanceIfc
   **/
    public SerialNumberedInstanceIfc getSerializedInstance() {
        // Returns null until a reference has been set. Otherwise it returns whatever the reference
        // resolves to, cast to SerialNumberedInstanceIfc.
        if (serializedInstanceReference != null)
            return (SerialNumberedInstanceIfc) serializedInstanceReference.getObject();
        else
            return null;
    }


    /**
     *   Persistence Reference
     **/
    public static final String SERIALIZED_INSTANCE_REFERENCE = "serializedInstanceReference";
    ObjectReference serializedInstanceReference;

  /**
   * Get the serializedInstanceReference instance variable
   * @return wt.fc.ObjectReference
   **/
    public ObjectReference getSerializedInstanceReference() {
        return serializedInstanceReference;
    }

  /**
   * Set the serializedInstance instance variable
   * @param _serializedInstance wt.configuration.SerialNumberedInstanceIfc
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setSerializedInstance( SerialNumberedInstanceIfc _serializedInstance )
                 throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Compose a reference from the object
        ObjectReference _reference = ( _serializedInstance == null ? null : ObjectReference.newObjectReference( _serializedInstance ) );
        // Delegate to the (Object) setter method
        // allowing the reference validation method to check the object class
        setSerializedInstanceReference( _reference );
    }

  /**
   * Set the serializedInstanceReference instance variable
   * @param _serializedInstanceReference wt.fc.ObjectReference
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setSerializedInstanceReference( ObjectReference _serializedInstanceReference )
                 throws wt.util.WTPropertyVetoException {
        // Reference validation
        serializedInstanceReferenceValidate( _serializedInstanceReference );
        // set the validated value
        this.serializedInstanceReference = _serializedInstanceReference;
    }

    // - Validation code for reference variable: serializedInstanceReference
    void serializedInstanceReferenceValidate( ObjectReference _serializedInstanceReference )
                 throws wt.util.WTPropertyVetoException {
        // Object ref can NOT be NULL AND (or) the refferred object CAN NOT be NULL!!!! 
        if (_serializedInstanceReference == null || _serializedInstanceReference.getReferencedClass() == null) {
            // A null reference, or one with no referenced class, is refused with message key 22.
            // Passing null to setSerializedInstance therefore always throws, and the field cannot
            // be cleared through either setter.
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "serializedInstanceReference" )
                },
                new PropertyChangeEvent( this, "serializedInstanceReference", serializedInstanceReference, serializedInstanceReference ) );
        }
        // A referenced class not assignable to SerialNumberedInstanceIfc is refused with message
        // key 35. Implementing classes and their subclasses pass.
        if ((_serializedInstanceReference != null) && _serializedInstanceReference.getReferencedClass() != null && !wt.configuration.SerialNumberedInstanceIfc.class.isAssignableFrom( _serializedInstanceReference.getReferencedClass() )) {
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "serializedInstanceReference" ),
                    "ObjectReference"
                },
                new PropertyChangeEvent( this, "serializedInstanceReference", serializedInstanceReference, serializedInstanceReference ) );
        }
    }


  /**
   * Get the context instance variable
   * @return wt.occurrence.PathOccurrenceContext
   **/
    public PathOccurrenceContext getContext() {
        if (contextReference != null)
            return (PathOccurrenceContext) contextReference.getObject();
        else
            return null;
    }


    /**
     *   Persistence Reference
     **/
    ObjectReference contextReference;

  /**
   * Get the contextReference instance variable
   * @return wt.fc.ObjectReference
   **/
    public ObjectReference getContextReference() {
        return contextReference;
    }

  /**
   * Set the context instance variable
   * @param _context wt.occurrence.PathOccurrenceContext
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setContext( PathOccurrenceContext _context )
                 throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Compose a reference from the object
        ObjectReference _reference = ( _context == null ? null : ObjectReference.newObjectReference( _context ) );
        // Delegate to the (Object) setter method
        // allowing the reference validation method to check the object class
        setContextReference( _reference );
    }

  /**
   * Set the contextReference instance variable
   * @param _contextReference wt.fc.ObjectReference
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setContextReference( ObjectReference _contextReference )
                 throws wt.util.WTPropertyVetoException {
        // Reference validation
        contextReferenceValidate( _contextReference );
        // set the validated value
        this.contextReference = _contextReference;
    }

    // - Validation code for reference variable: contextReference
    void contextReferenceValidate( ObjectReference _contextReference )
                 throws wt.util.WTPropertyVetoException {
        // Object ref can NOT be NULL AND (or) the refferred object CAN NOT be NULL!!!! 
        if (_contextReference == null || _contextReference.getReferencedClass() == null) {
            // Same rule as serializedInstanceReference: a null or class-less reference is refused,
            // so setContext(null) always throws.
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "contextReference" )
                },
                new PropertyChangeEvent( this, "contextReference", contextReference, contextReference ) );
        }
        // Only classes assignable to PathOccurrenceContext are accepted.
        if ((_contextReference != null) && _contextReference.getReferencedClass() != null && !wt.occurrence.PathOccurrenceContext.class.isAssignableFrom( _contextReference.getReferencedClass() )) {
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "contextReference" ),
                    "ObjectReference"
                },
                new PropertyChangeEvent( this, "contextReference", contextReference, contextReference ) );
        }
    }


  /**
   * Get the occ instance variable
   * @return wt.occurrence.PathOccurrence
   **/
    public PathOccurrence getOcc() {
        if (occReference != null)
            return (PathOccurrence) occReference.getObject();
        else
            return null;
    }


    /**
     *   Persistence Reference
     **/
    ObjectReference occReference;

  /**
   * Get the occReference instance variable
   * @return wt.fc.ObjectReference
   **/
    public ObjectReference getOccReference() {
        return occReference;
    }

  /**
   * Set the occ instance variable
   * @param _occ wt.occurrence.PathOccurrence
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setOcc( PathOccurrence _occ )
                 throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Compose a reference from the object
        ObjectReference _reference = ( _occ == null ? null : ObjectReference.newObjectReference( _occ ) );
        // Delegate to the (Object) setter method
        // allowing the reference validation method to check the object class
        setOccReference( _reference );
    }

  /**
   * Set the occReference instance variable
   * @param _occReference wt.fc.ObjectReference
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setOccReference( ObjectReference _occReference )
                 throws wt.util.WTPropertyVetoException {
        // Reference validation
        occReferenceValidate( _occReference );
        // set the validated value
        this.occReference = _occReference;
    }

    // - Validation code for reference variable: occReference
    void occReferenceValidate( ObjectReference _occReference )
                 throws wt.util.WTPropertyVetoException {
        // Object ref can NOT be NULL AND (or) the refferred object CAN NOT be NULL!!!! 
        if (_occReference == null || _occReference.getReferencedClass() == null) {
            // Same rule as the other references: setOcc(null) always throws.
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "occReference" )
                },
                new PropertyChangeEvent( this, "occReference", occReference, occReference ) );
        }
        // Only classes assignable to PathOccurrence are accepted.
        if ((_occReference != null) && _occReference.getReferencedClass() != null && !wt.occurrence.PathOccurrence.class.isAssignableFrom( _occReference.getReferencedClass() )) {
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "occReference" ),
                    "ObjectReference"
                },
                new PropertyChangeEvent( this, "occReference", occReference, occReference ) );
        }
    }


  /**
   * Get the master instance variable
   * @return wt.vc.Mastered
   **/
    @Override
    public Mastered getMaster() {
        if (masterReference != null)
            return (Mastered) masterReference.getObject();
        else
            return null;
    }


    /**
     *   Persistence Reference
     **/
    ObjectReference masterReference;

  /**
   * Get the masterReference instance variable
   * @return wt.fc.ObjectReference
   **/
    @Override
    public ObjectReference getMasterReference() {
        return masterReference;
    }

  /**
   * Set the master instance variable
   * @param _master wt.vc.Mastered
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setMaster( Mastered _master )
                 throws wt.util.WTPropertyVetoException, wt.util.WTException {
        // Compose a reference from the object
        ObjectReference _reference = ( _master == null ? null : ObjectReference.newObjectReference( (PathOccurrenceDataMaster) _master ) );
        // Delegate to the (Object) setter method
        // allowing the reference validation method to check the object class
        setMasterReference( _reference );
    }

  /**
   * Set the masterReference instance variable
   * @param _masterReference wt.fc.ObjectReference
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setMasterReference( ObjectReference _masterReference )
                 throws wt.util.WTPropertyVetoException {
        // Reference validation
        masterReferenceValidate( _masterReference );
        // set the validated value
        this.masterReference = _masterReference;
    }

    // - Validation code for reference variable: masterReference
    void masterReferenceValidate( ObjectReference _masterReference )
                 throws wt.util.WTPropertyVetoException {
        // Object ref can NOT be NULL AND (or) the refferred object CAN NOT be NULL!!!! 
        if (_masterReference == null || _masterReference.getReferencedClass() == null) {
            // Same null rule as the other references: setMaster(null) always throws.
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "22", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "masterReference" )
                },
                new PropertyChangeEvent( this, "masterReference", masterReference, masterReference ) );
        }
        // This check accepts any Mastered class. setMaster casts its argument to
        // PathOccurrenceDataMaster before building the reference, so a Mastered that is not one
        // fails there with ClassCastException and never reaches this check.
        if ((_masterReference != null) && _masterReference.getReferencedClass() != null && !wt.vc.Mastered.class.isAssignableFrom( _masterReference.getReferencedClass() )) {
            throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource", "35", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "masterReference" ),
                    "ObjectReference"
                },
                new PropertyChangeEvent( this, "masterReference", masterReference, masterReference ) );
        }
    }


    /**
     *   Specifies the ControlBranch of VC object Lineage
     **/
    ControlBranch controlBranch;

  /**
   * Get the controlBranch instance variable
   * @return wt.vc.ControlBranch
   **/
    public ControlBranch getControlBranch() {
        // controlBranch has no validation and may be null. Only the plain Java stream carries it:
        // the PDS stream and the PersistentStoreIfc form both leave it out.
        return controlBranch;
    }

  /**
   * Set the controlBranch instance variable
   * @param _controlBranch wt.vc.ControlBranch
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setControlBranch( ControlBranch _controlBranch )
                 throws wt.util.WTPropertyVetoException {
        // Object validation
        controlBranchValidate( _controlBranch );
        // set the validated value
        this.controlBranch = _controlBranch;
    }

    // - Validation code for property: controlBranch
    void controlBranchValidate( ControlBranch _controlBranch )
                 throws wt.util.WTPropertyVetoException {
    }


    /**
     *   The IterationInfo structure for the iterated object
     **/
    IterationInfo iterationInfo;

  /**
   * Get the iterationInfo instance variable
   * @return wt.vc.IterationInfo
   **/
    @Override
    public IterationInfo getIterationInfo() {
        // May return null on a fresh instance: the setter refuses null, but the field starts out
        // null.
        return iterationInfo;
    }

  /**
   * Set the iterationInfo instance variable
   * @param _iterationInfo wt.vc.IterationInfo
   * @exception wt.util.WTPropertyVetoException
   **/
    public void setIterationInfo( IterationInfo _iterationInfo )
                 throws wt.util.WTPropertyVetoException {
        // Object validation
        iterationInfoValidate( _iterationInfo );
        // set the validated value
        this.iterationInfo = _iterationInfo;
    }

    // - Validation code for property: iterationInfo
    void iterationInfoValidate( IterationInfo _iterationInfo )
                 throws wt.util.WTPropertyVetoException {
        // Property can't be NULL!!!!
        if (_iterationInfo == null)
            throw new wt.util.WTPropertyVetoException( "wt.fc.fcResource", "22", 
                new java.lang.Object[] {
                    new PropertyDisplayName( CLASSNAME, "iterationInfo" )
                },
                new PropertyChangeEvent( this, "iterationInfo", iterationInfo, _iterationInfo ) );
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getNote() method
   * @return java.lang.String
   **/
    public String getIterationNote() {
        // Every derived iteration getter turns a NullPointerException into a default value. A
        // missing iterationInfo gives null, as does a NullPointerException thrown anywhere inside
        // the call chain.
        try {
            return getIterationInfo().getNote();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getCreator().getEMail() method
   * @return java.lang.String
   **/
    public String getCreatorEMail() {
        try {
            // getCreator already returns null when iterationInfo is null. The catch then covers
            // that case and a null creator alike.
            return getCreator().getEMail();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getCreator().getName() method
   * @return java.lang.String
   **/
    public String getCreatorName() {
        try {
            return getCreator().getName();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getCreator().getFullName() method
   * @return java.lang.String
   **/
    public String getCreatorFullName() {
        try {
            return getCreator().getFullName();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getModifier() method
   * @return wt.org.WTPrincipalReference
   **/
    @Override
    public WTPrincipalReference getModifier() {
        try {
            return getIterationInfo().getModifier();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getModifier().getEMail() method
   * @return java.lang.String
   **/
    public String getModifierEMail() {
        try {
            // Returns null when either iterationInfo or its modifier is null.
            return getIterationInfo().getModifier().getEMail();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getModifier().getName() method
   * @return java.lang.String
   **/
    public String getModifierName() {
        try {
            return getIterationInfo().getModifier().getName();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getModifier().getFullName() method
   * @return java.lang.String
   **/
    public String getModifierFullName() {
        try {
            return getIterationInfo().getModifier().getFullName();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getIdentifier() method
   * @return wt.vc.IterationIdentifier
   **/
    @Override
    public IterationIdentifier getIterationIdentifier() {
        try {
            return getIterationInfo().getIdentifier();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getBranchId() method
   * @return long
   **/
    @Override
    public long getBranchIdentifier() {
        // A missing iterationInfo yields 0L, which callers cannot tell apart from a real branch id
        // of 0.
        try {
            return getIterationInfo().getBranchId();
        } 
        catch ( java.lang.NullPointerException e ) {
            return 0L;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.isLatest() method
   * @return boolean
   **/
    @Override
    public boolean isLatestIteration() {
        // A missing iterationInfo reads as not latest.
        try {
            return getIterationInfo().isLatest();
        } 
        catch ( java.lang.NullPointerException e ) {
            return false;
        }
    }

  /**
   * Get the value of the wt.vc.IterationInfo.getCreator() method
   * @return wt.org.WTPrincipalReference
   **/
    @Override
    public WTPrincipalReference getCreator() {
        try {
            return getIterationInfo().getCreator();
        } 
        catch ( java.lang.NullPointerException e ) {
            return null;
        }
    }

    // - Persistence variables 
    PersistInfo thePersistInfo = new PersistInfo();
    /**
     * This value is written at the head of every externalized form, and readVersion only accepts a
     * stream whose value matches it exactly. Changing the field order or set in writeExternal
     * without changing this value and the matching readVersion_ method makes existing data
     * unreadable.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -4880728620877926902L;

  /**
   * Get the persistInfo instance variable
   * @return wt.fc.PersistInfo
   **/
    @Override
    public PersistInfo getPersistInfo() {
        return thePersistInfo;
    }

  /**
   * Set the persistInfo instance variable
   * @param _persistInfo wt.fc.PersistInfo
   **/
    @Override
    public void setPersistInfo( PersistInfo _persistInfo ) {
        // Stores null without complaint, after which getPersistInfo returns null.
        thePersistInfo = _persistInfo;
    }

  /**
   * Retrieves the string value for this instance, which is the
   * conceptual class name.
   *
   * @return String - the string representation of the object
   */
    @Override
    public String toString() {
        // All instances print as the conceptual class name, never as their own field values.
        return getConceptualClassname();
    }

  /**
   * Get the conceptual class name for this object
   * @return java.lang.String
   **/
    @Override
    public String getConceptualClassname() {
        // Always the name of SerialNumberMapping, even for further subclasses, so introspection
        // and display use that class.
        return CLASSNAME;
    }

  /**
   * Get the ClassInfo for this instance
   * @return wt.introspection.ClassInfo
   **/
    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo( getConceptualClassname() );
    }

  /**
   * Get the internationalized display name for the type of this object
   * @return java.lang.String
   **/
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch ( WTIntrospectionException e ) {
            // When introspection fails, the tail of the class name after '.' is returned so that a
            // display string is still produced.
            return WTStringUtilities.tail( getConceptualClassname(), '.' );
        }
    }

  /**
   * performs an object equivalence test
   * @return boolean 
   **/
    @Override
    public boolean equals( Object _that ) {
        // Identity is decided by PersistenceHelper, not by the fields here. hashCode delegates to
        // the same helper, so the two stay consistent.
        return PersistenceHelper.equals( this, _that );
    }

  /**
   * Get the hashcode for this object.
   * @return int
   **/
    @Override
    public int hashCode() {
        return PersistenceHelper.hashCode( this );
    }

    // Externalizable interface methods 

  /**
   * Write the version UID and the attributes of this object to the stream.
   **/
    @Override
    public void writeExternal( ObjectOutput _out ) throws java.io.IOException {
        // The version id goes first so the reader can choose a field layout before reading any
        // field.
        _out.writeLong( EXTERNALIZATION_VERSION_UID );
        // This order is fixed: amount, contextReference, iterationInfo, masterReference,
        // occReference, serializedInstanceReference, persistInfo. readVersion_4880728620877926902L
        // reads the fields back in exactly this sequence.
        _out.writeDouble( this.amount );
        _out.writeObject( this.contextReference );
        _out.writeObject( this.iterationInfo );
        _out.writeObject( this.masterReference );
        _out.writeObject( this.occReference );
        _out.writeObject( this.serializedInstanceReference );
        _out.writeObject( thePersistInfo );
        // controlBranch is not written to PDS streams
        if ( !(_out instanceof PDSObjectOutput) ) {
            // controlBranch goes last and only to non-PDS streams. The reader applies the same
            // instanceof test, so the two sides agree on whether this slot exists.
            _out.writeObject( this.controlBranch );
        }
    }

  /**
   * Read the version UID and the attributes of this object from the stream.
   **/
    @Override
    public void readExternal( ObjectInput _in ) throws java.io.IOException, java.lang.ClassNotFoundException {
        // The version id is consumed here, so readVersion begins directly at the amount field.
        long refVersion = _in.readLong();
        // The cast requires this object to be a SerialNumberMapping. Both flags are false because
        // this class has no externalized superclass state to read.
        readVersion( (SerialNumberMapping) this, _in, refVersion, false, false );
    }

  /**
   * Store the implied attributes to the wt.pds.PersistentStoreIfc
   **/
    public void writeExternal( PersistentStoreIfc _out )
                 throws java.sql.SQLException, wt.pom.DatastoreException {
        // The datastore form writes named values with no version id and no controlBranch.
        _out.setDouble( "amount", this.amount );
        _out.writeObject( "contextReference", this.contextReference, ObjectReference.class, true );
        _out.writeObject( "iterationInfo", this.iterationInfo, IterationInfo.class, true );
        _out.writeObject( "masterReference", this.masterReference, ObjectReference.class, true );
        _out.writeObject( "occReference", this.occReference, ObjectReference.class, true );
        _out.writeObject( "serializedInstanceReference", this.serializedInstanceReference, ObjectReference.class, true );
        _out.writeObject( "thePersistInfo", thePersistInfo, PersistInfo.class, true );
    }

  /**
   * Initialize the implied attributes from the wt.pds.PersistentRetrieveIfc
   **/
    public void readExternal( PersistentRetrieveIfc _in )
                 throws java.sql.SQLException, wt.pom.DatastoreException {
        // Reads the same named values that writeExternal(PersistentStoreIfc) stores. controlBranch
        // keeps whatever value it had before this call.
        this.amount = _in.getDouble( "amount" );
        this.contextReference = (ObjectReference) _in.readObject( "contextReference", this.contextReference, ObjectReference.class, true );
        this.iterationInfo = (IterationInfo) _in.readObject( "iterationInfo", this.iterationInfo, IterationInfo.class, true );
        this.masterReference = (ObjectReference) _in.readObject( "masterReference", this.masterReference, ObjectReference.class, true );
        this.occReference = (ObjectReference) _in.readObject( "occReference", this.occReference, ObjectReference.class, true );
        this.serializedInstanceReference = (ObjectReference) _in.readObject( "serializedInstanceReference", this.serializedInstanceReference, ObjectReference.class, true );
        thePersistInfo = (PersistInfo) _in.readObject( "thePersistInfo", thePersistInfo, PersistInfo.class, true );
    }

  /**
   * Read the version -4880728620877926902L of this class
   * @return boolean
   */
    boolean readVersion_4880728620877926902L( ObjectInput _in, long refVersion, boolean forDeserialization )
                throws java.io.IOException, java.lang.ClassNotFoundException {
        // Mirrors the write order in writeExternal(ObjectOutput). A reordering on either side
        // shifts every later field.
        this.amount = _in.readDouble();
        this.contextReference = (ObjectReference) _in.readObject();
        this.iterationInfo = (IterationInfo) _in.readObject();
        this.masterReference = (ObjectReference) _in.readObject();
        this.occReference = (ObjectReference) _in.readObject();
        this.serializedInstanceReference = (ObjectReference) _in.readObject();
        thePersistInfo = (PersistInfo) _in.readObject();
        // controlBranch is not read from PDS streams
        if ( !(_in instanceof PDSObjectInput) ) {
            // Read only when the writer also wrote it, meaning the stream is not PDS.
            this.controlBranch = (ControlBranch) _in.readObject();
        }
        // Succeeds whenever every read completes; any failure surfaces as an exception instead of
        // false.
        return true;
    }

  /**
   * Read a version of the object
   * @return boolean
   **/
    protected boolean readVersion( SerialNumberMapping _mrs, ObjectInput _in, long refVersion, boolean superDone, boolean forDeserialization )
                 throws java.io.IOException, java.lang.ClassNotFoundException {
        boolean result;
        // Only the current version id has a reader here. Every other value is handed to
        // readOldVersion.
        if (refVersion == EXTERNALIZATION_VERSION_UID) {
            result = readVersion_4880728620877926902L(_in, refVersion, forDeserialization);
        } else if (refVersion == EXTERNALIZATION_VERSION_UID) {
            result = ((SerialNumberMapping) this).readVersion_4880728620877926902L(_in, refVersion, forDeserialization);
        } else {
            // Now, some Old Version File ?
            result = readOldVersion(_in, refVersion, superDone, forDeserialization);
            // If readOldVersion returns for a PDS stream, the stored blob is flagged so it is
            // written again in the current layout.
            if (_in instanceof PDSObjectInput) EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return result;
    }

  /**
   * Read old version of this class
   * @return boolean
   **/
    boolean readOldVersion( ObjectInput _in, long refVersion, boolean superDone, boolean forDeserialization )
                 throws java.io.IOException, java.lang.ClassNotFoundException {
        // Any version id other than the current one fails, and the message names both the stream
        // value and the local value.
        throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible: " + "stream classdesc " + "externalizationVersionUID=" + refVersion + " local class " + "externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }

}
