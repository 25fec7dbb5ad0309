/*
 * Abstract base for audit event info items that holds two references, one to the owning audit
 * record and one to the event record. Both references must point to AuditRecord types, and each
 * setter validates its value before storing it. The class serializes the pair in two ways: as
 * ordered objects on a Java externalization stream, prefixed by a version long, and as named
 * columns through the persistent store interfaces. Reading a stream picks a reader from that
 * leading version. Only the current version is decoded here, and any other version is handed to
 * readOldVersion, which throws.
 */
package wt.audit.eventinfo;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.audit.AuditRecord;
import wt.fc.EvolvableHelper;
import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Base class for event info objects, holding references to the audit record and the event.
 */

public abstract class _AbstractEventInfo extends Item implements EventInfo, Externalizable
{
   static final long serialVersionUID = 1;
   /**
    * Name of the resource bundle that holds the localized messages for event info display strings
    * in this package.
    */
   static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";
   /**
    * The class name reported is AbstractEventInfo rather than this underscore class.
    * Introspection, type display and veto messages therefore all see that public name.
    */
   static final String CLASSNAME = wt.audit.eventinfo.AbstractEventInfo.class.getName();
   

   public AuditRecord getRecord()
   {
       // Resolves the stored reference to its object on each call, and returns null when no record
       // reference is set.
       return this.recordReference != null ? (AuditRecord)this.recordReference.getObject() : null;
   }

   public ObjectReference getRecordReference()
   {
       return this.recordReference;
   }

   public void setRecord( AuditRecord re )
     throws WTPropertyVetoException, WTException
   {
       // Wraps the record in a new ObjectReference. Passing null produces a null reference, which
       // validation then vetoes, so the record cannot be cleared through this setter.
       this.setRecordReference( (re == null ? null : wt.fc.ObjectReference.newObjectReference( re )) );
   }

   public void setRecordReference( ObjectReference re )
     throws WTPropertyVetoException
   {
       // Validation runs before assignment, so a vetoed value never replaces the current
       // reference.
       recordReferenceValidate( re );
       this.recordReference = re;
   }

   void recordReferenceValidate( ObjectReference re )
     throws WTPropertyVetoException
   {
       // Rejects a missing reference, or one whose referenced class is unknown, using message key
       // "22". The change event carries the current value as both its old and its new value.
       if ((re == null)
         || (re.getReferencedClass() == null))
       {
           throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "22", new Object[]
                                              { new PropertyDisplayName(CLASSNAME, "recordReference" ) }, new PropertyChangeEvent( this, "recordReference", this.recordReference, this.recordReference ) );
       }
       // Also rejects any reference whose class is not AuditRecord or a subclass of it, using
       // message key "35" with "ObjectReference" as a second argument.
       if ((re != null)
         && (re.getReferencedClass() != null)
         && (!AuditRecord.class.isAssignableFrom( re.getReferencedClass() )))
       {
           throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "35", new Object[]
                                              { new PropertyDisplayName(CLASSNAME, "recordReference" ), "ObjectReference" }, new PropertyChangeEvent( this, "recordReference", this.recordReference, this.recordReference ) );
       }
   }

   public AuditRecord getEvent()
   {
       return this.eventReference != null ? (AuditRecord)this.eventReference.getObject() : null;
   }

   public ObjectReference getEventReference()
   {
       return this.eventReference;
   }

   public void setEvent( AuditRecord re )
     throws WTPropertyVetoException, WTException
   {
       // As with setRecord, null becomes a null reference, which eventReferenceValidate vetoes.
       this.setEventReference( (re == null ? null : wt.fc.ObjectReference.newObjectReference( re )) );
   }

   public void setEventReference( ObjectReference re )
     throws WTPropertyVetoException
   {
       eventReferenceValidate( re );
       this.eventReference = re;
   }

   void eventReferenceValidate( ObjectReference re )
     throws WTPropertyVetoException
   {
       // Uses the same two veto rules as the record reference, but names the "eventReference"
       // property in the message and the change event.
       if ((re == null)
         || (re.getReferencedClass() == null))
       {
           throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "22", new Object[]
                                              { new PropertyDisplayName(CLASSNAME, "eventReference" ) }, new PropertyChangeEvent( this, "eventReference", this.eventReference, this.eventReference ) );
       }
       if ((re != null)
         && (re.getReferencedClass() != null)
         && (!AuditRecord.class.isAssignableFrom( re.getReferencedClass() )))
       {
           throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "35", new Object[]
                                              { new PropertyDisplayName(CLASSNAME, "eventReference" ), "ObjectReference" }, new PropertyChangeEvent( this, "eventReference", this.eventReference, this.eventReference ) );
       }
   }
   /**
    * Get the conceptual classname
    *
    * @return conceptual classname as String
    **/
   public String getConceptualClassname()
   {
       return CLASSNAME;
   }
   /**
    * Introspector ClassInfo access
    *
    * @return wt.introspection.ClassInfo
    *
    * @exception wt.introspection.WTIntrospectionException
    **/
   public ClassInfo getClassInfo()
     throws WTIntrospectionException
   {
       // The lookup is keyed by the conceptual classname, so every subclass that inherits that
       // method resolves to the AbstractEventInfo class info.
       return WTIntrospector.getClassInfo( this.getConceptualClassname() );
   }
   /**
    * Constructs the Administrative object's Type
    *
    * @return string type of this object
    * */
   public String getType()
   {
       try
       {
           return this.getClassInfo().getDisplayName();
       }
       catch ( WTIntrospectionException wtie )
       {
           // If introspection fails, a name derived from the conceptual classname is returned
           // instead of propagating the exception.
           return WTStringUtilities.tail( this.getConceptualClassname(), '.' );
       }
   }
   /**
    * @exception java.io.IOException
    **/
   public void writeExternal( ObjectOutput output )
     throws IOException
   {
       // The version long must come first, because readExternal reads it before anything else to
       // choose a reader. The order that follows is superclass state, then eventReference, then
       // recordReference, and the version reader must consume the fields in exactly that order.
       output.writeLong( EXTERNALIZATION_VERSION_UID );
       super.writeExternal( output );
       output.writeObject( this.eventReference );
       output.writeObject( this.recordReference );
   }
   
   /**
    * Gives subclasses direct access to Item's stream writer, skipping this class's own
    * writeExternal.
    */
   protected void super_writeExternal_AbstractEventInfo(ObjectOutput input)throws IOException{
       super.writeExternal( input );
   }
   
   /**
    * @exception java.lang.ClassNotFoundException
    * @exception java.io.IOException
    **/
   public void readExternal( ObjectInput input )
     throws IOException, ClassNotFoundException
   {
       long version = input.readLong();
       // Passes false for both flags. Because readVersion forwards ignoreValue as skipSuper, the
       // Item state is read before the two references.
       readVersion( (AbstractEventInfo) this, input, version, false, false );
   }
   
   protected void super_readExternal_AbstractEventInfo(ObjectInput input)throws IOException, ClassNotFoundException{
       super.readExternal( input );
   }
   /**
    * @exception java.sql.SQLException
    * @exception wt.pom.DatastoreException
    **/
   public void writeExternal( PersistentStoreIfc output )
     throws SQLException, DatastoreException
   {
       // Store-side fields are written by column name rather than by position, so the names here
       // must match those read in readExternal(PersistentRetrieveIfc).
       super.writeExternal( output );
       output.writeObject( "eventReference", this.eventReference, ObjectReference.class, true );
       output.writeObject( "recordReference", this.recordReference, ObjectReference.class, true );
   }
   /**
    * @exception java.sql.SQLException
    * @exception wt.pom.DatastoreException
    **/
   public void readExternal( PersistentRetrieveIfc input )
     throws SQLException, DatastoreException
   {
       // Superclass columns are read first, mirroring the write order, and then both references
       // are read by the same names used when writing.
       super.readExternal( input );
       this.eventReference = (ObjectReference) (input.readObject( "eventReference", this.eventReference, ObjectReference.class, true ));
       this.recordReference = (ObjectReference) (input.readObject( "recordReference", this.recordReference, ObjectReference.class, true ));
   }

  boolean readVersion4363459906575426283L( ObjectInput input, long feature, 
                                           boolean skipSuper)
    throws IOException, ClassNotFoundException
  {
      // A caller that has already consumed the superclass state passes true to skip it. The two
      // references are then read in the order writeExternal wrote them.
      if ( !skipSuper ) {
          super.readExternal( input );
      }

      this.eventReference = ( ( ObjectReference ) ( input.readObject() ) );
      this.recordReference = ( ( ObjectReference ) ( input.readObject() ) );
      return true;
  }

/**
 * Lets subclasses reach Item's version dispatcher, skipping this class's override.
 */
protected boolean super_readVersion_AbstractEventInfo(_AbstractEventInfo thisAbstractEventInfo, ObjectInput input,
                                            long version, boolean ignoreLevel, boolean ignoreValue) throws IOException, ClassNotFoundException
{
return super.readVersion(thisAbstractEventInfo,input,version,ignoreLevel,ignoreValue);
}

protected boolean readVersion(AbstractEventInfo thisAbstractEventInfo, ObjectInput input, long version, 
                              boolean ignoreLevel, boolean ignoreValue)
throws IOException, ClassNotFoundException
{
boolean retVal = true;
// An exact match on the current version decodes directly and returns, without taking the evolution
// path below.
if ( version == 4363459906575426283L) {
    return readVersion4363459906575426283L( input, version, ignoreValue);
}
// Any other version goes to readOldVersion. In the form shown here, readOldVersion always throws
// InvalidClassException.
retVal = readOldVersion(input,version,ignoreLevel,ignoreValue);
// If the old-version read returns and the input is a PDSObjectInput, a rewrite of the evolved
// blobbed object is requested through EvolvableHelper.
if ( input instanceof PDSObjectInput ) {
     EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
}
return retVal;
}

boolean readOldVersion( ObjectInput input, long version, 
                                boolean ignoreLevel, boolean ignoreValue)
   throws IOException, ClassNotFoundException
{
 
   // The message reports both the stream's version and the local EXTERNALIZATION_VERSION_UID, so a
   // mismatch can be identified from the exception text.
   throw new InvalidClassException(CLASSNAME,"Local class not compatible: stream classdesc externalizationVersionUID="+version+" local class externalizationVersionUID="+EXTERNALIZATION_VERSION_UID);
}
      
   /** Latest externalization version ID */
   public static final long EXTERNALIZATION_VERSION_UID = 4363459906575426283L;

  
   /**
    * The two reference fields are package-private so that readers in this package, such as
    * RenameEventInfo's version reader, can assign them directly. Each is null until it is set or
    * read.
    */
   ObjectReference recordReference;
   
   ObjectReference eventReference;
   
}
