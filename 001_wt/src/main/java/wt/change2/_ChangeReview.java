/*
 * Holds the stored state of a change review: a container reference, content vectors and flags,
 * foldering info, a type definition and an attribute container, while number and name are read and
 * written through the ChangeReviewMaster that getMaster returns. Setters call a validate hook
 * before assigning, and the container and type definition references reject null. Several getters
 * turn a NullPointerException in a lookup chain into a null result. The stream form writes
 * EXTERNALIZATION_VERSION_UID, then superclass data, then fields in a fixed order, adding content
 * and attribute blobs only for non-PDS streams; the store form writes only the three references as
 * named columns. Reading chooses a reader by the version value and must take fields in the order
 * they were written.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import wt.content.ContentHolder;
import wt.content.HttpContentOperation;
import wt.fc.EvolvableHelper;
import wt.folder.CabinetReference;
import wt.folder.FolderingInfo;
import wt.folder.IteratedFoldered;
import wt.folder.SubFolderReference;
import wt.folder.history.Movable;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.org.electronicIdentity.ElectronicallySignable;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.baseline.Baselineable;
import wt.workflow.forum.IteratedSubjectOfForum;
import wt.workflow.notebook.IteratedSubjectOfNotebook;

/**
 * Abstract, so a concrete ChangeReview completes it; the cast to ChangeReview in readExternal and
 * the casts to ChangeReviewMaster in the name and number accessors depend on that subclass and its
 * master type.
 */
public abstract class _ChangeReview
  extends VersionableChangeItem
  implements ChangeReviewIfc, WTContained, ElectronicallySignable, ContentHolder, Baselineable, IteratedSubjectOfForum, IteratedSubjectOfNotebook, IteratedFoldered, Movable, Typed, Externalizable
{
  /**
   * The stream layout is checked separately through EXTERNALIZATION_VERSION_UID, which
   * readExternal compares before it reads any field.
   */
  static final long serialVersionUID = 1L;
  static final String RESOURCE = "wt.change2.change2Resource";
  /**
   * Names the concrete ChangeReview class rather than this base, so introspection lookups and veto
   * messages refer to that subclass.
   */
  static final String CLASSNAME = ChangeReview.class.getName();
  /**
   * Property paths that address number and name on the master object, in the same way that
   * getNumber and getName read through getMaster.
   */
  public static final String NUMBER = "master>number";
  public static final String NAME = "master>name";

  /**
   * @serial Container attribute
   */
  WTContainerRef containerReference;
  /**
   * @serial Object holding content for Versions
   */
  Vector contentVector;
  /**
   * @serial Flag indicating if this object has CONTENT
   */
  boolean hasContents;
  /**
   * @serial content operation (upload, update or delete)
   */
  HttpContentOperation operation;
  /**
   * @serial holds HttpContentOperationData rsources
   */
  Vector httpVector;
  /**
   * Source for the cabinet and parent-folder lookups; it is kept in both the stream form and the
   * store form.
   */
  FolderingInfo folderingInfo;
  /**
   * @serial The type definition of this managed object.
   */
  TypeDefinitionReference typeDefinitionReference;
  /**
   * @serial The attributes linked to this managed object.
   */
  AttributeContainer theAttributeContainer;
  /**
   * Written as the first long of every stream form; readVersion uses the current-format reader
   * only when the value read back equals this constant, and sends any other value to
   * readOldVersion.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 8363906784226532021L;

  // --- GET/SET for master{number} ---
  /**
   * Gets the value of the number attribute from the business master.
   * @return The "number" instance attribute.
   */
  public String getNumber()
  {
    try{
        // Any NullPointerException on the way to the master's number, such as a null master,
        // becomes a null result rather than an error.
        return ((ChangeReviewMaster)getMaster()).getNumber();
    } 
    catch(java.lang.NullPointerException npe) 
    {
        return null;
    }
  }

  /**
   * Sets the value of the number attribute in the business master.
   * @param p_number The "number" instance attribute.
   * @exception WTPropertyVetoException Thrown when the property's new value is vetoed by another object. 
     **/

  public void setNumber(String p_number)
        throws WTPropertyVetoException
  {
        // Unlike getNumber, no NullPointerException is caught here, so a null master makes this
        // call fail; the value is stored on the master, not on this version.
        ChangeReviewMaster theMaster = (ChangeReviewMaster) getMaster();
        theMaster.setNumber(p_number);
  }

  @Override
  public String getName()
  {
    try{
        // Follows the same rule as getNumber, so callers get null both for an unset name and for a
        // master that cannot be reached.
        return ((ChangeReviewMaster)getMaster()).getName();
    } 
    catch(java.lang.NullPointerException npe) 
    {
        return null;
    }
  }

  public void setName(String p_name)
        throws WTPropertyVetoException
  {
        ChangeReviewMaster theMaster = (ChangeReviewMaster) getMaster();
        theMaster.setName(p_name);
  }                                      

  public String getContainerName(){
    try{
        // A null container reference makes getName throw a NullPointerException, which is returned
        // as a null name.
        return getContainerReference().getName();
    } catch (java.lang.NullPointerException npe) {
        return null;
    }
  }
  @Override
  public WTContainer getContainer(){
    // Resolves the reference to the container object on each call; without a reference the result
    // is null rather than an exception.
    return (containerReference!=null)?((WTContainer)containerReference.getObject()):null;
  }
  @Override
  public WTContainerRef getContainerReference(){
    return containerReference;
  }
  public void setContainer(WTContainer container)
      throws WTPropertyVetoException, WTException {
    // A null container becomes a null reference, which containerReferenceValidate vetoes, so
    // setContainer(null) always ends in WTPropertyVetoException.
    setContainerReference( container==null ? null : WTContainerRef.newWTContainerRef(container) );
  }
  @Override
  public void  setContainerReference(WTContainerRef containerReference)
    throws WTPropertyVetoException
  {
    // Validation runs before assignment, so a vetoed reference leaves the previous value in place,
    // and the event carries both the old value and the new one.
    containerReferenceValidate( containerReference );
    this.containerReference = containerReference;
  }
  void  containerReferenceValidate(WTContainerRef containerReference)
    throws WTPropertyVetoException
  {
    // Rejects a missing reference, or one whose referenced class is unknown, with introspection
    // message key 22.
    if ((containerReference == null) || (containerReference.getReferencedClass() == null) ) {
      throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "22",
               new Object [] { new PropertyDisplayName( CLASSNAME, "containerReference" ) },
             new PropertyChangeEvent( this, "containerReference", this.containerReference, containerReference ) );
    }

	// A reference whose class is not a WTContainer type passes the first check but is vetoed here
	// with key 35.
	if (  ( containerReference != null) && ( containerReference.getReferencedClass() != null )
		 && !(WTContainer.class.isAssignableFrom(containerReference.getReferencedClass())) ) {
		throw new WTPropertyVetoException(
			"wt.introspection.introspectionResource",
			"35", new Object[] {new PropertyDisplayName(CLASSNAME, "containerReference"), "WTContainerRef" },
			new PropertyChangeEvent(this, "containerReference", this.containerReference, containerReference));
	}
  }

  @Override
  public Vector getContentVector()
  {
    return contentVector;
  }

  @Override
  public void setContentVector(Vector p_contentVector)
              throws WTPropertyVetoException
  {
    // contentVectorValidate has an empty body, so any vector, null included, is stored as given.
    contentVectorValidate( p_contentVector );
    contentVector = p_contentVector;
  }

  /**
   * Override this method to define any default behaviors
   * on the <i>contentVector</i> attribute.
   */
  void contentVectorValidate(Vector p_contentVector)
       throws WTPropertyVetoException
  {
  }

  @Override
  public boolean isHasContents()
  {
    return hasContents;
  }

  @Override
  public void setHasContents(boolean p_hasContents)
              throws WTPropertyVetoException
  {
    // The hook is empty, so both flag values are accepted.
    hasContentsValidate( p_hasContents );
    hasContents = p_hasContents;
  }

  /**
   * Override this method to define any default behaviors
   * on the <i>hasContents</i> attribute.
   */
  void hasContentsValidate(boolean p_hasContents)
       throws WTPropertyVetoException
  {
  }

  @Override
  public HttpContentOperation getOperation()
  {
    return operation;
  }

  @Override
  public void setOperation(HttpContentOperation p_operation)
              throws WTPropertyVetoException
  {
    // The empty hook accepts any operation, including null.
    operationValidate( p_operation );
    operation = p_operation;
  }

  /**
   * Override this method to define any default behaviors
   * on the <i>operation</i> attribute.
   */
  void operationValidate(HttpContentOperation p_operation)
       throws WTPropertyVetoException
  {
  }

  @Override
  public Vector getHttpVector()
  {
    return httpVector;
  }

  @Override
  public void setHttpVector(Vector p_httpVector)
              throws WTPropertyVetoException
  {
    // The empty hook accepts any vector, including null.
    httpVectorValidate( p_httpVector );
    httpVector = p_httpVector;
  }

  /**
   * Override this method to define any default behaviors
   * on the <i>httpVector</i> attribute.
   */
  void httpVectorValidate(Vector p_httpVector)
       throws WTPropertyVetoException
  {
  }

  @Override
  public FolderingInfo getFolderingInfo()
  {
    return folderingInfo;
  }

  @Override
  public void setFolderingInfo(FolderingInfo p_folderingInfo)
  {
    // There is no validation hook, so a null FolderingInfo is stored and then makes
    // getCabinetName, getCabinet and getParentFolder return null.
    folderingInfo = p_folderingInfo;
  }

  @Override
  public String getCabinetName() {
    try {
        // Null foldering info or a null cabinet reference throws a NullPointerException inside the
        // chain, and that is returned as a null name.
        return getFolderingInfo().getCabinet().getName();
    } catch (java.lang.NullPointerException npe) {
        return null;
    }
  }

  public CabinetReference getCabinet() {
    try {
        return getFolderingInfo().getCabinet();
    } catch (java.lang.NullPointerException npe) {
        return null;        
    }
  }

  @Override
  public SubFolderReference getParentFolder() {
    try {
        // As with getCabinet, a null folderingInfo gives null instead of an exception.
        return getFolderingInfo().getParentFolder();
    } catch (java.lang.NullPointerException npe) 
    {
        return null;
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
    // A null reference is vetoed before assignment, so this attribute cannot be cleared through
    // the setter.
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
    // Stored without validation; it travels only in non-PDS stream output and is not part of the
    // named-column store form.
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
    // Looks up introspection metadata by the name that getConceptualClassname returns, which here
    // is the ChangeReview class name.
    return WTIntrospector.getClassInfo( getConceptualClassname() );
  }

  @Override
  public String getType()
  {
    try {
      // Uses the introspected display name when it is available; if introspection fails, the
      // result is WTStringUtilities.tail of the conceptual class name split at '.'.
      return getClassInfo().getDisplayName();    
    } catch ( WTIntrospectionException wtie) {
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
    // The version marker goes first so that readExternal can read it before anything else and
    // choose a reader.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    // Superclass fields come before this class's fields; readVersion8363906784226532021L reads
    // them in the same order, so any reordering here must be repeated there.
    super.writeExternal(output);
    output.writeObject(containerReference);
    output.writeObject(folderingInfo);
    output.writeObject(typeDefinitionReference);
    // blobs:
    if (!(output instanceof PDSObjectOutput)) {
    // These five values are written only when the output is not a PDSObjectOutput; the reader
    // makes the same test against PDSObjectInput, so both sides either include or skip them
    // together.
    output.writeObject(contentVector);
    output.writeBoolean(hasContents);
    output.writeObject(httpVector);
    output.writeObject(operation);
    output.writeObject(theAttributeContainer);
    }
  }

  /**
  * Write super class information
  **/
  protected void super_writeExternal_ChangeReview(ObjectOutput output)
      throws java.io.IOException

  {
    // Lets subclasses write the superclass portion alone, without this class's version marker or
    // fields.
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
    // The first long is the layout version written by writeExternal; both skip flags are false, so
    // superclass data is read as well.
    long version = input.readLong();
    readVersion((ChangeReview)this, input, version, false, false);
  }

  /**
   * Read super class information
   **/
  protected void super_readExternal_ChangeReview(ObjectInput input)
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
    // The store form holds only the three references as named columns; content, flags and the
    // attribute container are not written here.
    super.writeExternal(store);
    store.writeObject( "containerReference", containerReference, WTContainerRef.class, true);
    store.writeObject( "folderingInfo", folderingInfo, FolderingInfo.class, true);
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
    // Each read passes the current value along with the same column name and class used by the
    // store write above.
    containerReference = (WTContainerRef)retrieve.readObject( "containerReference", containerReference, WTContainerRef.class, true);
    folderingInfo = (FolderingInfo)retrieve.readObject( "folderingInfo", folderingInfo, FolderingInfo.class, true);
    typeDefinitionReference = (TypeDefinitionReference)retrieve.readObject( "typeDefinitionReference", typeDefinitionReference, TypeDefinitionReference.class, true);
  }

  boolean readVersion8363906784226532021L(ObjectInput input, long version, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // read superclass data first
    if (!skipSuper) {
      // Superclass data is read first because writeExternal wrote it before this class's fields;
      // skipSuper lets a caller that has already read it move straight to these fields.
      super.readExternal(input);
    }
    containerReference = (WTContainerRef)input.readObject();
    folderingInfo = (FolderingInfo)input.readObject();
    typeDefinitionReference = (TypeDefinitionReference)input.readObject();
    // blobs:
    if (!(input instanceof PDSObjectInput)) {
    // Read only for non-PDS input, in the order writeExternal wrote them: content vector, flag,
    // http vector, operation, attribute container.
    contentVector = (Vector)input.readObject();
    hasContents = input.readBoolean();
    httpVector = (Vector)input.readObject();
    operation = (HttpContentOperation)input.readObject();
    theAttributeContainer = (AttributeContainer)input.readObject();
    }
    // Returning true tells readVersion that the object was fully restored.
    return true;
  }

  protected boolean readVersion(ChangeReview theChangeReview, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipSuper2)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    boolean complete = false;

    // restore this object from current version
    if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
      // Only skipSuper2 reaches the current-format reader; skipSuper is passed only to
      // readOldVersion.
      complete = readVersion8363906784226532021L(input, readSerialVersionUID, skipSuper2);
    } else
    // restore this object from older serial version
    {
      // readOldVersion in this class always throws InvalidClassException, so an unknown version
      // ends the read here; an override that returns normally would then reach the rewrite request
      // for PDS input.
      complete = readOldVersion(input,readSerialVersionUID, skipSuper, skipSuper2);

      // mark for rewrite
      // Need to rewrite if using old format
      if(input instanceof PDSObjectInput) {
        // Asks for an object read from an older layout to be stored again in the current one.
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
    }

    return complete;
  }

  /**
  * Read this object when superclass's version changed
  **/
  protected boolean super_readVersion_ChangeReview(_ChangeReview obj, ObjectInput input, long version, boolean skipSuper, boolean skipSuper2)
     throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // Delegates to the superclass readVersion with the same flags, so a subclass can restore the
    // inherited portion when only that superclass's layout changed.
    return super.readVersion(obj, input, version, skipSuper, skipSuper2);
  }

  @Override
  boolean readOldVersion(ObjectInput input, final long version, final boolean skipSuper, final boolean skipSuper2)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // The message shows the stream's version and the local constant side by side.
    throw new InvalidClassException(CLASSNAME, "Local class not compatible: " +
                                    "stream classdesc externalizationVersionUID=" + version +
                                    " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
  }

}
