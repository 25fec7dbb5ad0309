/*
 * Holds four string properties: workspace, master context path, context path and folder path. Each
 * sits in a field behind a getter and a setter that checks length before assigning. Each limit is
 * read lazily from introspection metadata into a static field shared by all instances, with a
 * fixed default if the lookup fails. The fields are carried two ways: a versioned Java stream
 * holding a version word, the superclass data, then the four strings in a fixed order; and a
 * persistent store keyed by the property-name constants. A stream with any other version word is
 * rejected with InvalidClassException.
 */
package wt.audit.eventinfo;

/**
 * Abstract. readExternal casts this to ExportEventInfo, so stream reads work only on instances of
 * that subclass.
 */
public abstract class _ExportEventInfo extends wt.audit.eventinfo.AbstractEventInfo  implements java.io.Externalizable {
    
    /**
     * Identifier for Java's built-in serialization. The version that reading actually checks is
     * EXTERNALIZATION_VERSION_UID, which writeExternal puts at the front of each stream.
     */
    static final long serialVersionUID =  1;
    
    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";
    
    /**
     * Name of the concrete subclass. It is the key for every introspection lookup here and is the
     * class named in veto messages and in InvalidClassException.
     */
    static final String CLASSNAME = ExportEventInfo.class.getName();
    
    /**
     * The same string is the descriptor name in the limit lookup, the property in veto events and
     * the key in the persistent-store read and write.
     */
    public   static final   String EXPORTED_FROM_WORKSPACE = "exportedFromWorkspace";
    /**
     * Cached maximum stored length, where -1 means not yet loaded. Any value below 1 triggers a
     * new lookup on the next validation, so a descriptor limit of 0 would be fetched again on
     * every call.
     */
    static int EXPORTED_FROM_WORKSPACE_UPPER_LIMIT=-1;
    
   String exportedFromWorkspace;
    
    
    
    public String getExportedFromWorkspace( ) {
        return exportedFromWorkspace;
    }
    
    /**
     * Validation runs before assignment, so when it throws the field keeps its previous value.
     */
    public void setExportedFromWorkspace( String exportedFromWorkspace ) throws wt.util.WTPropertyVetoException {
     
        this.exportedFromWorkspaceValidate( exportedFromWorkspace ) ;
        this.exportedFromWorkspace = exportedFromWorkspace;
    }
    
     /**
      * Throws WTPropertyVetoException when a non-null value fails the stored-length check. A null
      * value always passes and is stored as is.
      */
     void exportedFromWorkspaceValidate( String exportedFromWorkspace ) 
        throws wt.util.WTPropertyVetoException 
    {
       
        // Loads the limit only on first use, or while it is still below 1. The value comes from
        // the UpperLimit entry of this property's introspection descriptor, which is cast to
        // Integer.
        if( EXPORTED_FROM_WORKSPACE_UPPER_LIMIT <1 ) {
                   
           try {
        EXPORTED_FROM_WORKSPACE_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("exportedFromWorkspace").getValue("UpperLimit")).intValue( );
                 
           } catch( wt.introspection.WTIntrospectionException e ) {
                // Fallback when introspection fails. Because 200 is at least 1, no further lookup
                // happens for this property after this.
                EXPORTED_FROM_WORKSPACE_UPPER_LIMIT = 200;  //default value
           }
         
        }
   
        
        // checkStoredLength receives the value, the cached limit and true. A false result vetoes
        // the change.
        if(  (exportedFromWorkspace != null)   &&  !wt.fc.PersistenceHelper.checkStoredLength( exportedFromWorkspace.toString( ), EXPORTED_FROM_WORKSPACE_UPPER_LIMIT , true)  ) {
             
             // The veto carries the property's display name and a reported limit. That limit is
             // the smaller of the cached limit and DB_MAX_SQL_STRING_SIZE divided by
             // DB_MAX_BYTES_PER_CHAR: with a limit of 200 and a quotient of 1000, it reports 200.
             // The event's old value is the current field and its new value is the rejected one.
             throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource",
                     "20",
                     new Object[] { new wt.introspection.PropertyDisplayName( CLASSNAME, "exportedFromWorkspace") ,
                             String.valueOf( Math.min( EXPORTED_FROM_WORKSPACE_UPPER_LIMIT , wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR ) ) },
                     new java.beans.PropertyChangeEvent(this, "exportedFromWorkspace", this.getExportedFromWorkspace( ), exportedFromWorkspace ) );
        }
    }
    
   /**
    * Same scheme as exportedFromWorkspace: a name constant, a lazily loaded limit that defaults to
    * 200, and a setter that rejects an over-long non-null value without changing the field.
    */
   public   static final   String CONTEXT_PATH_OF_MASTER = "contextPathOfMaster";
    static int CONTEXT_PATH_OF_MASTER_UPPER_LIMIT=-1;
    
   String contextPathOfMaster;
    
    
    
    public String getContextPathOfMaster( ) {
        return contextPathOfMaster;
    }
    
    public void setContextPathOfMaster( String contextPathOfMaster ) throws wt.util.WTPropertyVetoException {
     
        this.contextPathOfMasterValidate( contextPathOfMaster ) ;
        this.contextPathOfMaster = contextPathOfMaster;
    }
    
     void contextPathOfMasterValidate( String contextPathOfMaster ) 
        throws wt.util.WTPropertyVetoException 
    {
       
        if( CONTEXT_PATH_OF_MASTER_UPPER_LIMIT <1 ) {
                   
           try {
        CONTEXT_PATH_OF_MASTER_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("contextPathOfMaster").getValue("UpperLimit")).intValue( );
                 
           } catch( wt.introspection.WTIntrospectionException e ) {
                CONTEXT_PATH_OF_MASTER_UPPER_LIMIT = 200;  //default value
           }
         
        }
   
        
        if(  (contextPathOfMaster != null)   &&  !wt.fc.PersistenceHelper.checkStoredLength( contextPathOfMaster.toString( ), CONTEXT_PATH_OF_MASTER_UPPER_LIMIT , true)  ) {
             
             throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource",
                     "20",
                     new Object[] { new wt.introspection.PropertyDisplayName( CLASSNAME, "contextPathOfMaster") ,
                             String.valueOf( Math.min( CONTEXT_PATH_OF_MASTER_UPPER_LIMIT , wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR ) ) },
                     new java.beans.PropertyChangeEvent(this, "contextPathOfMaster", this.getContextPathOfMaster( ), contextPathOfMaster ) );
        }
    }
    
   /**
    * Same scheme again, with its own cached limit and a default of 200 when introspection fails.
    */
   public   static final   String EXPORTED_FROM_CONTEXT_PATH = "exportedFromContextPath";
    static int EXPORTED_FROM_CONTEXT_PATH_UPPER_LIMIT=-1;
    
   String exportedFromContextPath;
    
    
    
    public String getExportedFromContextPath( ) {
        return exportedFromContextPath;
    }
    
    public void setExportedFromContextPath( String exportedFromContextPath ) throws wt.util.WTPropertyVetoException {
     
        this.exportedFromContextPathValidate( exportedFromContextPath ) ;
        this.exportedFromContextPath = exportedFromContextPath;
    }
    
     void exportedFromContextPathValidate( String exportedFromContextPath ) 
        throws wt.util.WTPropertyVetoException 
    {
       
        if( EXPORTED_FROM_CONTEXT_PATH_UPPER_LIMIT <1 ) {
                   
           try {
        EXPORTED_FROM_CONTEXT_PATH_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("exportedFromContextPath").getValue("UpperLimit")).intValue( );
                 
           } catch( wt.introspection.WTIntrospectionException e ) {
                EXPORTED_FROM_CONTEXT_PATH_UPPER_LIMIT = 200;  //default value
           }
         
        }
   
        
        if(  (exportedFromContextPath != null)   &&  !wt.fc.PersistenceHelper.checkStoredLength( exportedFromContextPath.toString( ), EXPORTED_FROM_CONTEXT_PATH_UPPER_LIMIT , true)  ) {
             
             throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource",
                     "20",
                     new Object[] { new wt.introspection.PropertyDisplayName( CLASSNAME, "exportedFromContextPath") ,
                             String.valueOf( Math.min( EXPORTED_FROM_CONTEXT_PATH_UPPER_LIMIT , wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR ) ) },
                     new java.beans.PropertyChangeEvent(this, "exportedFromContextPath", this.getExportedFromContextPath( ), exportedFromContextPath ) );
        }
    }
    
   public   static final   String EXPORTED_FROM_FOLDER_PATH = "exportedFromFolderPath";
    static int EXPORTED_FROM_FOLDER_PATH_UPPER_LIMIT=-1;
    
   String exportedFromFolderPath;
    
    
    
    public String getExportedFromFolderPath( ) {
        return exportedFromFolderPath;
    }
    
    public void setExportedFromFolderPath( String exportedFromFolderPath ) throws wt.util.WTPropertyVetoException {
     
        this.exportedFromFolderPathValidate( exportedFromFolderPath ) ;
        this.exportedFromFolderPath = exportedFromFolderPath;
    }
    
     void exportedFromFolderPathValidate( String exportedFromFolderPath ) 
        throws wt.util.WTPropertyVetoException 
    {
       
        if( EXPORTED_FROM_FOLDER_PATH_UPPER_LIMIT <1 ) {
                   
           try {
        EXPORTED_FROM_FOLDER_PATH_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("exportedFromFolderPath").getValue("UpperLimit")).intValue( );
                 
           } catch( wt.introspection.WTIntrospectionException e ) {
                // A larger fallback than the 200 used by the other three properties, so a longer
                // folder path passes when the descriptor cannot be read.
                EXPORTED_FROM_FOLDER_PATH_UPPER_LIMIT = 4000;  //default value
           }
         
        }
   
        
        if(  (exportedFromFolderPath != null)   &&  !wt.fc.PersistenceHelper.checkStoredLength( exportedFromFolderPath.toString( ), EXPORTED_FROM_FOLDER_PATH_UPPER_LIMIT , true)  ) {
             
             throw new wt.util.WTPropertyVetoException( "wt.introspection.introspectionResource",
                     "20",
                     new Object[] { new wt.introspection.PropertyDisplayName( CLASSNAME, "exportedFromFolderPath") ,
                             String.valueOf( Math.min( EXPORTED_FROM_FOLDER_PATH_UPPER_LIMIT , wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR ) ) },
                     new java.beans.PropertyChangeEvent(this, "exportedFromFolderPath", this.getExportedFromFolderPath( ), exportedFromFolderPath ) );
        }
    }
    
    
    /**
    * Externalization version.
    **/
    public static final long EXTERNALIZATION_VERSION_UID = 1040326636931620936L;
    
    
    /**
     * Returns the subclass name in CLASSNAME unless a subclass overrides this method. getClassInfo
     * and getType both look up metadata through it.
     */
    public String getConceptualClassname(){
        return CLASSNAME;
    }
    
    
    public wt.introspection.ClassInfo getClassInfo()
        throws wt.introspection.WTIntrospectionException {
        return (wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname( )));
    }
    
    
    /**
     * Prefers the introspection display name. If the lookup throws, it falls back to
     * WTStringUtilities.tail of the class name at '.', so a name is returned either way.
     */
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
        // The version word goes first so that readExternal can pick the matching reader before
        // reading anything else.
        output.writeLong( EXTERNALIZATION_VERSION_UID );
        // Superclass data comes next, then this class's four strings.
        // readVersion1040326636931620936L reads them back in exactly this order, so changing the
        // order on one side without the other misassigns every field.
        super.writeExternal( output );
        output.writeObject( contextPathOfMaster );
        output.writeObject( exportedFromContextPath );
        output.writeObject( exportedFromFolderPath );
        output.writeObject( exportedFromWorkspace );
    }
    
    /**
     * Lets a subclass call AbstractEventInfo's stream writer directly, without the version word
     * and the fields this class adds.
     */
    protected void super_writeExternal_ExportEventInfo( java.io.ObjectOutput output )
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
        // Reads the version word first, then hands off with thisIsTheObject and subObject both
        // false. As a result, the superclass data is read as well when the version matches.
        long version = input.readLong( );
        readVersion( (ExportEventInfo)this, input, version, false, false );
    }
    
    /**
     * Gives a subclass direct access to AbstractEventInfo's stream reader, bypassing this class's
     * version handling.
     */
    protected void super_readExternal_ExportEventInfo( java.io.ObjectInput input )
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        super.readExternal( input );
    }
    
    /**
     * The store form has no version word. The superclass part is written first, then each string
     * under its property-name constant.
     */
    public void writeExternal( wt.pds.PersistentStoreIfc store )
        throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.writeExternal( store );
        store.setString( CONTEXT_PATH_OF_MASTER , contextPathOfMaster  );
        store.setString( EXPORTED_FROM_CONTEXT_PATH , exportedFromContextPath  );
        store.setString( EXPORTED_FROM_FOLDER_PATH , exportedFromFolderPath  );
        store.setString( EXPORTED_FROM_WORKSPACE , exportedFromWorkspace  );
    }
    
    public void readExternal( wt.pds.PersistentRetrieveIfc store )
        throws java.sql.SQLException, wt.pom.DatastoreException
    {
        // The superclass part is restored first, then each string is read back by the same key
        // writeExternal(store) used.
        super.readExternal( store );
        contextPathOfMaster = (String)store.getString( CONTEXT_PATH_OF_MASTER );
        exportedFromContextPath = (String)store.getString( EXPORTED_FROM_CONTEXT_PATH );
        exportedFromFolderPath = (String)store.getString( EXPORTED_FROM_FOLDER_PATH );
        exportedFromWorkspace = (String)store.getString( EXPORTED_FROM_WORKSPACE );
    }
    
    /**
     * Reader for the current stream layout. When subObject is true it skips the superclass data,
     * then it reads the four strings in write order and always returns true.
     */
    boolean readVersion1040326636931620936L( java.io.ObjectInput input, long version, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        if (!subObject)  super.readExternal( input );
        contextPathOfMaster = (String)input.readObject( );
        exportedFromContextPath = (String)input.readObject( );
        exportedFromFolderPath = (String)input.readObject( );
        exportedFromWorkspace = (String)input.readObject( );
        return true;
    }
    
    protected boolean readVersion( wt.audit.eventinfo.ExportEventInfo thisObject, java.io.ObjectInput input, long version, boolean thisIsTheObject, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        boolean result = false;
        // A stream carrying the current version word goes to the matching reader. Any other
        // version word goes to readOldVersion.
        if( version == EXTERNALIZATION_VERSION_UID )
        {
            result = readVersion1040326636931620936L( input, version, subObject);
        }
        else
        {
            result = readOldVersion( input, version, thisIsTheObject, subObject);
            // The rewrite request for a PDSObjectInput is reached only when readOldVersion returns
            // instead of throwing, which the readOldVersion in this class never does.
            if(input instanceof wt.pds.PDSObjectInput)
            {
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
    
        return result;
    }
    
    /**
     * Exposes AbstractEventInfo's readVersion so a subclass can delegate past this class's version
     * dispatch.
     */
    protected  boolean super_readVersion_ExportEventInfo( wt.audit.eventinfo._ExportEventInfo thisObject, java.io.ObjectInput input, long version, boolean thisIsTheObject, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return super.readVersion( thisObject, input, version, thisIsTheObject, subObject);
    }
    
    boolean readOldVersion( java.io.ObjectInput input, long version, boolean thisIsTheObject, boolean subObject)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Rejects every stream whose version word differs from the local one. The message includes
        // both numbers so the mismatch can be diagnosed.
        throw new java.io.InvalidClassException( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }
    
}
