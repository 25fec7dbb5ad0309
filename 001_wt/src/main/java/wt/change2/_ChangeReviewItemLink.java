package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.iba.value.AttributeContainer;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.ufid.FederatableInfo;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.VersionToObjectLink;

/**
 * Generated base for ChangeReviewItemLink, whose role A is a ChangeReview and role B a
 * Changeable2. It carries a description, federation info and type fields.
 */
public abstract class _ChangeReviewItemLink
  extends VersionToObjectLink
  implements ChangeReviewItemLinkIfc, RelatedProductData, ChangeLinkViewable, AssociationConstrainable, Typed, Externalizable
{
  static final long serialVersionUID = 1L;
  static final String RESOURCE = "wt.change2.change2Resource";
  static final String CLASSNAME = ChangeReviewItemLink.class.getName();
  public static final String DESCRIPTION = "description";

  /**
   * Capture additional user text for the Relationship
   */
  String description;
  /**
   * Role names; getChangeReview and getChangeable2 map them to role A and role B.
   */
  public static final String CHANGE_REVIEW_ROLE = "theChangeReview";
  public static final String CHANGEABLE2_ROLE = "theChangeable2";
  FederatableInfo federatableInfo;
  /**
   * @serial The type definition of this managed object.
   */
  TypeDefinitionReference typeDefinitionReference;
  /**
   * @serial The attributes linked to this managed object.
   */
  AttributeContainer theAttributeContainer;
  /**
   * Written first in every Externalizable stream, and a stream with any other value is rejected by
   * readOldVersion. The reader method name carries this value with the minus sign written as an
   * underscore.
   */
  public static final long EXTERNALIZATION_VERSION_UID = -9070591265374629029L;

  /**
   * Gets the value of the description attribute
   * @return The "description" instance attribute.
   **/
  @Override
  public String getDescription()
  {
    return description;
  }

  /**
   * Sets the value of the description attribute
   * @param p_description The "description" instance attribute.
   * @exception WTPropertyVetoException Thrown when the property's new value is vetoed by another object. 
   **/
  @Override
  public void setDescription(String p_description)
              throws WTPropertyVetoException
  {
    // Validation runs before assignment, so a vetoed description leaves the old one in place.
    descriptionValidate( p_description );
    description = p_description;
  }

  /**
   * -1 means not yet loaded; any value below 1 makes the next validation look the limit up again.
   */
  static int DESCRIPTION_UPPER_LIMIT = -1;
  void  descriptionValidate(String p_description)
    throws WTPropertyVetoException
  {
    // the upper limit is looked up once from the introspection metadata
    if( DESCRIPTION_UPPER_LIMIT < 1 ) {
      try {
      // Taken from the UpperLimit introspection property, or 500 when the class info cannot be
      // found.
      DESCRIPTION_UPPER_LIMIT = ((Integer)(wt.introspection.WTIntrospector.getClassInfo( CLASSNAME ).getPropertyDescriptor( DESCRIPTION ).getValue( "UpperLimit" ))).intValue();
      }
      catch ( wt.introspection.WTIntrospectionException wtie ) {
        DESCRIPTION_UPPER_LIMIT = 500; 
      }
    }

    // Null descriptions skip the length check. The veto message reports the smaller of the limit
    // and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR; for example, a limit of 4000 and a
    // quotient of 1333 show 1333.
    if (p_description != null && !PersistenceHelper.checkStoredLength( p_description.toString(), DESCRIPTION_UPPER_LIMIT, true )) {
      throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "20",
               new Object [] { new PropertyDisplayName( CLASSNAME, DESCRIPTION ), String.valueOf( Math.min(DESCRIPTION_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR )) },
             new PropertyChangeEvent( this, DESCRIPTION, this.description, p_description ) );
    }
  }
  public ChangeReview getChangeReview(){
    // The cast throws ClassCastException if role A holds anything but a ChangeReview.
    return (ChangeReview)getRoleAObject();
  }
  public void setChangeReview(ChangeReview changeReview)throws wt.util.WTPropertyVetoException{
    setRoleAObject(changeReview);
  }
  public Changeable2 getChangeable2(){
    return (Changeable2)getRoleBObject();
  }
  public void setChangeable2(Changeable2 changeable2)throws wt.util.WTPropertyVetoException{
    setRoleBObject(changeable2);
  }
  @Override
  public FederatableInfo getFederatableInfo()
  {
    return federatableInfo;
  }

  /**
   * @exception WTPropertyVetoException Thrown when the property's new value is vetoed by another object. 
   **/
  public void setFederatableInfo(FederatableInfo p_federatableInfo)
              throws WTPropertyVetoException
  {
    federatableInfoValidate( p_federatableInfo );
    federatableInfo = p_federatableInfo;
  }

  /**
   * Override this method in the Business class to define any default behaviors
   * on the <i>federatableInfo</i> attribute.
   */
  void federatableInfoValidate(FederatableInfo p_federatableInfo)
       throws WTPropertyVetoException
  {
    // Federation info is required; null is vetoed with message key 22.
    if (p_federatableInfo == null) {
      throw new WTPropertyVetoException( "wt.fc.fcResource", "22",
               new Object [] { new PropertyDisplayName( CLASSNAME, "federatableInfo" ) },
             new PropertyChangeEvent( this, "federatableInfo", this.federatableInfo, p_federatableInfo ) );
    }
  }

  /**
   * @see wt.type.Typed
   **/
  @Override
  public TypeDefinitionReference getTypeDefinitionReference()
  {
    return typeDefinitionReference;
  }

  /**
   * @see wt.type.Typed
   **/
  @Override
  public void setTypeDefinitionReference(TypeDefinitionReference p_typeDefinitionReference)
              throws WTPropertyVetoException
  {
    typeDefinitionReferenceValidate( p_typeDefinitionReference );
    typeDefinitionReference = p_typeDefinitionReference;
  }

  /**
   * Override this method in the Business class to define any default behaviors
   * on the <i>typeDefinitionReference</i> attribute.
   */
  void typeDefinitionReferenceValidate(TypeDefinitionReference p_typeDefinitionReference)
       throws WTPropertyVetoException
  {
    // The type definition is required; null is vetoed with message key 22.
    if (p_typeDefinitionReference == null) {
      throw new WTPropertyVetoException( "wt.fc.fcResource", "22",
               new Object [] { new PropertyDisplayName( CLASSNAME, "typeDefinitionReference" ) },
             new PropertyChangeEvent( this, "typeDefinitionReference", this.typeDefinitionReference, p_typeDefinitionReference ) );
    }
  }

  /**
   * @see wt.type.Typed
   **/
  @Override
  public AttributeContainer getAttributeContainer()
  {
    return theAttributeContainer;
  }

  /**
   * @see wt.type.Typed
   **/
  @Override
  public void setAttributeContainer(AttributeContainer p_theAttributeContainer)
  {
    theAttributeContainer = p_theAttributeContainer;
  }

  @Override
  public String getConceptualClassname()
  {
    return CLASSNAME;
  }

  /**
   * @exception wt.introspection.WTIntrospectionException Thrown if there are errors internal 
   * to getting class descriptior. 
   * @see wt.introspection.ClassInfo
   **/
  @Override
  public ClassInfo getClassInfo()
       throws WTIntrospectionException
  {
    return WTIntrospector.getClassInfo( getConceptualClassname() );
  }

  public String getType()
  {
    try {
      return getClassInfo().getDisplayName();    
    } catch ( WTIntrospectionException wtie) {
        // Falls back to the last dotted segment of the class name, e.g.
        // "wt.change2.ChangeReviewItemLink" gives "ChangeReviewItemLink".
        return WTStringUtilities.tail( getConceptualClassname(), '.' );
    }
  }

  //------------------------------------------------------------------------
  // wt.pds stuff
  //------------------------------------------------------------------------

  /**
   * @exception java.io.IOException Thrown when I/O errors occur.
   **/
  @Override
  public void writeExternal(java.io.ObjectOutput output)
    throws java.io.IOException
  {
    // Order is version, superclass data, description, then type reference;
    // readVersion_9070591265374629029L reads in the same order.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    super.writeExternal(output);
    output.writeObject( description );
    output.writeObject( typeDefinitionReference );
    // blobs:
    if (!(output instanceof PDSObjectOutput)) {
    // Federation info and the attribute container are written only to non-PDS streams, and the
    // store form omits them entirely.
    output.writeObject( federatableInfo );
    output.writeObject( theAttributeContainer );
    }
  }


  /**
  * Write super class information
  **/
  protected void super_writeExternal_ChangeReviewItemLink(ObjectOutput output)
      throws java.io.IOException

  {
    super.writeExternal( output );
  }

  /**
   * @exception java.io.IOException Thrown when I/O errors occur.
   * @exception java.io.ObjectStreamException Thrown when java class is
   * incompatible with the object stream following an evolution.
   **/
  @Override
  public void readExternal(java.io.ObjectInput input)
    throws java.io.IOException, ClassNotFoundException
  {
    long version = input.readLong();
    // Both skip flags are false, so superclass data is read as well.
    readVersion((ChangeReviewItemLink)this, input, version, false, false);
  }

  /**
   * Read super class information
   **/
  protected void super_readExternal_ChangeReviewItemLink(ObjectInput input)
      throws java.io.IOException, ClassNotFoundException
  {
    super.readExternal(input);
  }

  /**
   * @exception java.sql.SQLException Thrown when SQL errors occur.
   **/
  @Override
  public void writeExternal(wt.pds.PersistentStoreIfc store)
    throws java.sql.SQLException, wt.pom.DatastoreException
  {
    super.writeExternal(store);
    // Column names must match those read in readExternal(PersistentRetrieveIfc).
    store.setString( "description", description);
    store.writeObject( "typeDefinitionReference", typeDefinitionReference, TypeDefinitionReference.class, true);
  }

  /**
   * @exception java.sql.SQLException Thrown when SQL errors occur.
   **/
  @Override
  public void readExternal(wt.pds.PersistentRetrieveIfc retrieve)
    throws java.sql.SQLException, wt.pom.DatastoreException
  {
    super.readExternal(retrieve);
    description = retrieve.getString( "description" );
    typeDefinitionReference = (TypeDefinitionReference)retrieve.readObject( "typeDefinitionReference", typeDefinitionReference, TypeDefinitionReference.class, true);
  }

  boolean readVersion_9070591265374629029L(ObjectInput input, long version, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // read superclass data first
    if (!skipSuper) {
      super.readExternal(input);
    }
    description = (String)input.readObject();
    typeDefinitionReference = (TypeDefinitionReference)input.readObject();
    // blobs:
    if (!(input instanceof PDSObjectInput)) {
    federatableInfo = (FederatableInfo)input.readObject();
    theAttributeContainer = (AttributeContainer)input.readObject();
    }
    return true;
  }

  protected boolean readVersion(ChangeReviewItemLink theChangeReviewItemLink, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipSuper2)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    boolean complete = false;

    // restore this object from current version
    if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
      complete = readVersion_9070591265374629029L(input, readSerialVersionUID, skipSuper2);
    } else
    // restore this object from older serial version
    {
      // readOldVersion always throws here, so the rewrite request is reached only through an
      // override that returns.
      complete = readOldVersion(input,readSerialVersionUID, skipSuper, skipSuper2);

      // mark for rewrite
      // Need to rewrite if using old format
      if(input instanceof PDSObjectInput) {
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
    }

    return complete;
  }

  /**
  * Read this object when superclass's version changed
  **/
  protected boolean super_readVersion_ChangeReviewItemLink(_ChangeReviewItemLink obj, ObjectInput input, long version, boolean skipSuper, boolean skipSuper2)
     throws java.io.IOException, java.lang.ClassNotFoundException
  {
    return super.readVersion(obj, input, version, skipSuper, skipSuper2);
  }

  boolean readOldVersion(ObjectInput input, final long version, final boolean skipSuper, final boolean skipSuper2)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    throw new InvalidClassException(CLASSNAME, "Local class not compatible: " +
                                    "stream classdesc externalizationVersionUID=" + version +
                                    " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
  }

}
