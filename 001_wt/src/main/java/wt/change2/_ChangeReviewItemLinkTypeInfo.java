package wt.change2;

import java.io.Externalizable;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectMappable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;

/**
 * Has no fields of its own. The Externalizable form is just the version number, and the store form
 * is empty.
 */
public abstract class _ChangeReviewItemLinkTypeInfo
  implements ObjectMappable, Externalizable
{
  static final long serialVersionUID = 1L;
  static final String RESOURCE = "wt.change2.change2Resource";
  static final String CLASSNAME = ChangeReviewItemLinkTypeInfo.class.getName();
  public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

  @Override
  public String toString()
  {
    // The string form is the class name, the same value getConceptualClassname returns.
    return getConceptualClassname();
  }

  /**
   * @see wt.fc.ObjectMappable
   */
  public String getConceptualClassname()
  {
    return CLASSNAME;
  }

  /**
   * @see wt.fc.ObjectMappable
   * @exception wt.introspection.WTIntrospectionException Thrown if there are errors internal 
   * to getting class descriptior. 
   * @see wt.introspection.ClassInfo
   */
  public ClassInfo getClassInfo()
       throws WTIntrospectionException
  {
    return WTIntrospector.getClassInfo( getConceptualClassname() );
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
    // The version is the only data written and the only data readExternal consumes.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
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
    readVersion((ChangeReviewItemLinkTypeInfo)this, input, version, false, false);
  }

  /**
   * @exception java.sql.SQLException Thrown when SQL errors occur.
   **/
  public void writeExternal(wt.pds.PersistentStoreIfc store)
    throws java.sql.SQLException, wt.pom.DatastoreException
  {
  }

  /**
   * @exception java.sql.SQLException Thrown when SQL errors occur.
   **/
  public void readExternal(wt.pds.PersistentRetrieveIfc retrieve)
    throws java.sql.SQLException, wt.pom.DatastoreException
  {
  }

  boolean readVersion957977401221134810L(ObjectInput input, long version, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    // Nothing follows the version in the stream, so nothing is read; skipSuper has no effect
    // because there is no superclass data.
    return true;
  }

  protected boolean readVersion(ChangeReviewItemLinkTypeInfo theChangeReviewItemLinkTypeInfo, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipSuper2)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    boolean complete = false;

    // restore this object from current version
    if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
      complete = readVersion957977401221134810L(input, readSerialVersionUID, skipSuper2);
    } else
    // restore this object from older serial version
    {
      // readOldVersion always throws, so a stream with another version reaches the rewrite request
      // only if an override returns.
      complete = readOldVersion(input,readSerialVersionUID, skipSuper, skipSuper2);

      // mark for rewrite
      // Need to rewrite if using old format
      if(input instanceof PDSObjectInput) {
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
    }

    return complete;
  }

  boolean readOldVersion(ObjectInput input, final long version, final boolean skipSuper, final boolean skipSuper2)
    throws java.io.IOException, java.lang.ClassNotFoundException
  {
    throw new InvalidClassException(CLASSNAME, "Local class not compatible: " +
                                    "stream classdesc externalizationVersionUID=" + version +
                                    " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
  }

}
