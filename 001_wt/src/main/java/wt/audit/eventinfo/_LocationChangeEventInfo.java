/*
 * Holds six references describing a location change. Four are optional: the source and destination
 * container references and folder references. Two are required: one to an audit record and one to
 * a project audit event, each checked for presence and referenced type when set. Getters for the
 * record and event resolve the stored reference to its object and return null when none is held.
 * The references are carried either through a versioned Java stream (version word, superclass
 * data, then the fields in alphabetical order) or through a persistent store keyed by name. Stream
 * reads accept only the current version word.
 */
package wt.audit.eventinfo;

/**
 * Abstract. readExternal casts this to LocationChangeEventInfo, so stream reads work only on
 * instances of that subclass, and CLASSNAME names that subclass for every introspection lookup.
 */
public abstract class _LocationChangeEventInfo extends wt.fc.Item  implements wt.audit.eventinfo.EventInfo,java.io.Externalizable {
    
    /**
     * Java's own serialization identifier. Stream compatibility is decided by
     * EXTERNALIZATION_VERSION_UID, which writeExternal writes first.
     */
    static final long serialVersionUID =  1;
    
    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";
    
    static final String CLASSNAME = LocationChangeEventInfo.class.getName();
    
    /**
     * Name constant that also serves as the persistent-store key for the field below.
     */
    public   static final   String SOURCE_CONTAINER_REF = "sourceContainerRef";
    
    wt.inf.container.WTContainerRef sourceContainerRef;
    
    
    
    public wt.inf.container.WTContainerRef getSourceContainerRef( ) {
        return sourceContainerRef;
    }
    
    /**
     * The validator body is empty, so any reference, null included, is accepted. The call still
     * precedes the assignment, so a veto would leave the field unchanged.
     */
    public void setSourceContainerRef( wt.inf.container.WTContainerRef sourceContainerRef ) throws wt.util.WTPropertyVetoException {
     
        this.sourceContainerRefValidate( sourceContainerRef ) ;
        this.sourceContainerRef = sourceContainerRef;
    }
    
     void sourceContainerRefValidate( wt.inf.container.WTContainerRef sourceContainerRef ) 
        throws wt.util.WTPropertyVetoException 
    {
       
    }
    
   public   static final   String SOURCE_FOLDER_REF = "sourceFolderRef";
    
    wt.fc.ObjectReference sourceFolderRef;
    
    
    
    public wt.fc.ObjectReference getSourceFolderRef( ) {
        return sourceFolderRef;
    }
    
    /**
     * Like the container reference setter, this accepts any value including null, because
     * sourceFolderRefValidate checks nothing.
     */
    public void setSourceFolderRef( wt.fc.ObjectReference sourceFolderRef ) throws wt.util.WTPropertyVetoException {
     
        this.sourceFolderRefValidate( sourceFolderRef ) ;
        this.sourceFolderRef = sourceFolderRef;
    }
    
     void sourceFolderRefValidate( wt.fc.ObjectReference sourceFolderRef ) 
        throws wt.util.WTPropertyVetoException 
    {
       
    }
    
   public   static final   String DEST_CONTAINER_REF = "destContainerRef";
    
    wt.inf.container.WTContainerRef destContainerRef;
    
    
    
    public wt.inf.container.WTContainerRef getDestContainerRef( ) {
        return destContainerRef;
    }
    
    /**
     * Accepts any destination container reference, null included, since the validator is empty.
     */
    public void setDestContainerRef( wt.inf.container.WTContainerRef destContainerRef ) throws wt.util.WTPropertyVetoException {
     
        this.destContainerRefValidate( destContainerRef ) ;
        this.destContainerRef = destContainerRef;
    }
    
     void destContainerRefValidate( wt.inf.container.WTContainerRef destContainerRef ) 
        throws wt.util.WTPropertyVetoException 
    {
       
    }
    
   public   static final   String DEST_FOLDER_REF = "destFolderRef";
    
    wt.fc.ObjectReference destFolderRef;
    
    
    
    public wt.fc.ObjectReference getDestFolderRef( ) {
        return destFolderRef;
    }
    
    /**
     * Accepts any destination folder reference, null included, since the validator is empty.
     */
    public void setDestFolderRef( wt.fc.ObjectReference destFolderRef ) throws wt.util.WTPropertyVetoException {
     
        this.destFolderRefValidate( destFolderRef ) ;
        this.destFolderRef = destFolderRef;
    }
    
     void destFolderRefValidate( wt.fc.ObjectReference destFolderRef ) 
        throws wt.util.WTPropertyVetoException 
    {
       
    }
    
    
    
    
    
    
    /**
     * Required reference to an AuditRecord. It has no name constant, so the store code uses the
     * literal "recordReference" as its key.
     */
    wt.fc.ObjectReference recordReference;
    
    
    /**
     * Calls getObject on the held reference and casts the result to AuditRecord. It returns null
     * when no reference is held.
     */
    public wt.audit.AuditRecord getRecord(){
      Object obj = recordReference != null ? recordReference.getObject( ) : null;
    
      return (wt.audit.AuditRecord )obj;
    }
    
    public wt.fc.ObjectReference getRecordReference( ) {
        return recordReference;
    }
     
     /**
      * Wraps the record in a new ObjectReference. Passing null forwards null, which
      * recordReferenceValidate rejects, so setRecord(null) always throws WTPropertyVetoException.
      */
     public void setRecord( wt.audit.AuditRecord referent ) throws wt.util.WTPropertyVetoException, wt.util.WTException {
          setRecordReference( referent == null ? null : wt.fc.ObjectReference.newObjectReference( referent ) );
     }
    
     public void setRecordReference( wt.fc.ObjectReference recordReference ) throws wt.util.WTPropertyVetoException {
     
        this.recordReferenceValidate( recordReference ) ;
        this.recordReference = recordReference;
     }
    
    void recordReferenceValidate( wt.fc.ObjectReference recordReference ) 
        throws wt.util.WTPropertyVetoException 
    {
       // A null reference, or one with no referenced class, is vetoed, which makes the record
       // mandatory once a setter is called.
       if( (recordReference == null)  || (recordReference.getReferencedClass( ) == null) ) {
        throw new wt.util.WTPropertyVetoException ( "wt.introspection.introspectionResource",
              "22" ,
              new Object[] { new wt.introspection.PropertyDisplayName( CLASSNAME, "recordReference" ) },
              new java.beans.PropertyChangeEvent(this, "recordReference", this.getRecordReference( ), this.getRecordReference( )) );
      }
    
            
        // The referenced class must also be AuditRecord or a subtype of it. A reference to any
        // other class is vetoed with a different message key, and the field keeps its prior value.
        if( (recordReference != null)  && (recordReference.getReferencedClass( ) != null) 
                    && !wt.audit.AuditRecord.class.isAssignableFrom( recordReference.getReferencedClass( ) ) ) {
                throw new wt.util.WTPropertyVetoException ( "wt.introspection.introspectionResource",
                     "35" ,
                     new Object[] { new  wt.introspection.PropertyDisplayName( CLASSNAME, "recordReference" ), "ObjectReference" },
                     new java.beans.PropertyChangeEvent( this , "recordReference" , getRecordReference( ) , getRecordReference( )) );
        }          
    }
    
    
    /**
     * Required reference to a ProjectAuditEvent, stored under the literal key "eventReference".
     */
    wt.fc.ObjectReference eventReference;
    
    
    /**
     * Resolves the held reference through getObject and casts the result to ProjectAuditEvent. It
     * returns null when no reference is held.
     */
    public wt.audit.ProjectAuditEvent getEvent(){
      Object obj = eventReference != null ? eventReference.getObject( ) : null;
    
      return (wt.audit.ProjectAuditEvent )obj;
    }
    
    public wt.fc.ObjectReference getEventReference( ) {
        return eventReference;
    }
     
     /**
      * A null event is forwarded as a null reference and vetoed by eventReferenceValidate, so
      * setEvent(null) always throws.
      */
     public void setEvent( wt.audit.ProjectAuditEvent referent ) throws wt.util.WTPropertyVetoException, wt.util.WTException {
          setEventReference( referent == null ? null : wt.fc.ObjectReference.newObjectReference( referent ) );
     }
    
     public void setEventReference( wt.fc.ObjectReference eventReference ) throws wt.util.WTPropertyVetoException {
     
        this.eventReferenceValidate( eventReference ) ;
        this.eventReference = eventReference;
     }
    
    void eventReferenceValidate( wt.fc.ObjectReference eventReference ) 
        throws wt.util.WTPropertyVetoException 
    {
       // Same presence rule as the record: a null reference, or one with no referenced class, is
       // rejected.
       if( (eventReference == null)  || (eventReference.getReferencedClass( ) == null) ) {
        throw new wt.util.WTPropertyVetoException ( "wt.introspection.introspectionResource",
              "22" ,
              new Object[] { new wt.introspection.PropertyDisplayName( CLASSNAME, "eventReference" ) },
              new java.beans.PropertyChangeEvent(this, "eventReference", this.getEventReference( ), this.getEventReference( )) );
      }
    
            
        // The referenced class must be ProjectAuditEvent or a subtype of it. Anything else raises
        // the type-mismatch veto.
        if( (eventReference != null)  && (eventReference.getReferencedClass( ) != null) 
                    && !wt.audit.ProjectAuditEvent.class.isAssignableFrom( eventReference.getReferencedClass( ) ) ) {
                throw new wt.util.WTPropertyVetoException ( "wt.introspection.introspectionResource",
                     "35" ,
                     new Object[] { new  wt.introspection.PropertyDisplayName( CLASSNAME, "eventReference" ), "ObjectReference" },
                     new java.beans.PropertyChangeEvent( this , "eventReference" , getEventReference( ) , getEventReference( )) );
        }          
    }
    
    /**
    * Externalization version.
    **/
    public static final long EXTERNALIZATION_VERSION_UID = -2771715289183619058L;
    
    
    public String getConceptualClassname(){
        return CLASSNAME;
    }
    
    
    public wt.introspection.ClassInfo getClassInfo()
        throws wt.introspection.WTIntrospectionException {
        return (wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname( )));
    }
    
    
    public String getType(){
        String type = null;
        try {
            type = getClassInfo( ).getDisplayName( );
        } catch( wt.introspection.WTIntrospectionException e ) {
            type = wt.util.WTStringUtilities.tail( getConceptualClassname( ), '.' );
        }
        return type;
    }
    
    /**
    * Deals with writing this object to an external data source or stream.
    * If a superclass implements this method it should call 
    * <CODE>super.writeExternal( output );</CODE> before writing its own data.
    * This method is defined in the {@link java.io.Externalizable} interface.
    * @param output  The {@link java.io.ObjectOutput} data stream to write to.
    * @see  #readExternal
    **/
    public void writeExternal( java.io.ObjectOutput output )
        throws java.io.IOException
    {
        // The version word goes first so that readExternal can choose a layout before reading
        // anything else.
        output.writeLong( EXTERNALIZATION_VERSION_UID );
        // Superclass data follows, then the six references in alphabetical order by field name.
        // readVersion_2771715289183619058L reads them in this same order, so the two must change
        // together.
        super.writeExternal( output );
        output.writeObject( destContainerRef );
        output.writeObject( destFolderRef );
        output.writeObject( eventReference );
        output.writeObject( recordReference );
        output.writeObject( sourceContainerRef );
        output.writeObject( sourceFolderRef );
    }
    
    /**
     * Lets a subclass call Item's stream writer directly, without this class's version word and
     * references.
     */
    protected void super_writeExternal_LocationChangeEventInfo( java.io.ObjectOutput output )
        throws java.io.IOException
    {
        super.writeExternal( output );
    }
    
    /**
    * Deals with reading this object from an external data source or
    * stream. If a superclass implements this method it should call 
    * <CODE>super.readExternal( input );</CODE> before reading in its own data.
    * This method is defined in the {@link java.io.Externalizable} interface.
    * @param input  The {@link java.io.ObjectInput} data stream to read from.
    * @see  #writeExternal
    * @exception java.io.IOException
    * @exception java.lang.ClassNotFoundException
    **/
    public void readExternal( java.io.ObjectInput input )
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Reads the version word, then dispatches with thisIsTheObject and subObject both false,
        // so the superclass data is read too on a match.
        long version = input.readLong( );
        readVersion( (LocationChangeEventInfo)this, input, version, false, false );
    }
    
    /**
     * Gives a subclass direct access to Item's stream reader, bypassing this class's version
     * handling.
     */
    protected void super_readExternal_LocationChangeEventInfo( java.io.ObjectInput input )
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        super.readExternal( input );
    }
    
    public void writeExternal( wt.pds.PersistentStoreIfc store )
        throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.writeExternal( store );
        // Each reference is written under its key with its declared class and a flag. The flag is
        // false for the two container references and true for the four ObjectReference fields, and
        // readExternal(store) passes the same class and flag back.
        store.writeObject( DEST_CONTAINER_REF , destContainerRef , wt.inf.container.WTContainerRef.class , false );
        store.writeObject( DEST_FOLDER_REF , destFolderRef , wt.fc.ObjectReference.class , true );
        store.writeObject( "eventReference" , eventReference , wt.fc.ObjectReference.class , true );
        store.writeObject( "recordReference" , recordReference , wt.fc.ObjectReference.class , true );
        store.writeObject( SOURCE_CONTAINER_REF , sourceContainerRef , wt.inf.container.WTContainerRef.class , false );
        store.writeObject( SOURCE_FOLDER_REF , sourceFolderRef , wt.fc.ObjectReference.class , true );
    }
    
    public void readExternal( wt.pds.PersistentRetrieveIfc store )
        throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.readExternal( store );
        // Each read passes the key, the field's current value, the class and the flag used on
        // write, then assigns the result back to the field.
        destContainerRef = (wt.inf.container.WTContainerRef)store.readObject( DEST_CONTAINER_REF  , destContainerRef , wt.inf.container.WTContainerRef.class , false  );
        destFolderRef = (wt.fc.ObjectReference)store.readObject( DEST_FOLDER_REF  , destFolderRef , wt.fc.ObjectReference.class , true  );
        eventReference = (wt.fc.ObjectReference)store.readObject( "eventReference"  , eventReference , wt.fc.ObjectReference.class , true  );
        recordReference = (wt.fc.ObjectReference)store.readObject( "recordReference"  , recordReference , wt.fc.ObjectReference.class , true  );
        sourceContainerRef = (wt.inf.container.WTContainerRef)store.readObject( SOURCE_CONTAINER_REF  , sourceContainerRef , wt.inf.container.WTContainerRef.class , false  );
        sourceFolderRef = (wt.fc.ObjectReference)store.readObject( SOURCE_FOLDER_REF  , sourceFolderRef , wt.fc.ObjectReference.class , true  );
    }
    
    /**
     * The method name carries the version number with an underscore in place of the minus sign,
     * which an identifier cannot hold. It skips the superclass data when subObject is true, then
     * reads the six references in write order and always returns true.
     */
    boolean readVersion_2771715289183619058L( java.io.ObjectInput input, long version, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        if (!subObject)  super.readExternal( input );
        destContainerRef = (wt.inf.container.WTContainerRef)input.readObject( );
        destFolderRef = (wt.fc.ObjectReference)input.readObject( );
        eventReference = (wt.fc.ObjectReference)input.readObject( );
        recordReference = (wt.fc.ObjectReference)input.readObject( );
        sourceContainerRef = (wt.inf.container.WTContainerRef)input.readObject( );
        sourceFolderRef = (wt.fc.ObjectReference)input.readObject( );
        return true;
    }
    
    protected boolean readVersion( wt.audit.eventinfo.LocationChangeEventInfo thisObject, java.io.ObjectInput input, long version, boolean thisIsTheObject, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        boolean result = false;
        // A stream carrying the current version word is handled by the matching reader. Any other
        // version word goes to readOldVersion.
        if( version == EXTERNALIZATION_VERSION_UID )
        {
            result = readVersion_2771715289183619058L( input, version, subObject);
        }
        else if( version == EXTERNALIZATION_VERSION_UID )
        {
            result = ((LocationChangeEventInfo)this).readVersion_2771715289183619058L( input, version, subObject);
        }
        else if( version == EXTERNALIZATION_VERSION_UID )
        {
            result = ((LocationChangeEventInfo)this).readVersion_2771715289183619058L( input, version, subObject);
        }
        else
        {
            result = readOldVersion( input, version, thisIsTheObject, subObject);
            // Reached only when readOldVersion returns instead of throwing, which the
            // readOldVersion in this class never does.
            if(input instanceof wt.pds.PDSObjectInput)
            {
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
    
        return result;
    }
    
    /**
     * Exposes Item's readVersion so a subclass can delegate past this class's version dispatch.
     */
    protected  boolean super_readVersion_LocationChangeEventInfo( wt.audit.eventinfo._LocationChangeEventInfo thisObject, java.io.ObjectInput input, long version, boolean thisIsTheObject, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return super.readVersion( thisObject, input, version, thisIsTheObject, subObject);
    }
    
    boolean readOldVersion( java.io.ObjectInput input, long version, boolean thisIsTheObject, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Rejects every stream whose version word differs from the local one. The message reports
        // both numbers.
        throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }
    
}
