/*
 * Holds the name and number that identify a change review master and moves them onto a master. The
 * static factory and initialize fill a new identity from an existing master, and setToObject later
 * copies its number and name back onto a master. Both setters first ask IdentityHelper whether the
 * identity may change. They then check the stored length against a per-class limit that is read
 * once from introspection and cached in static fields shared by every instance. The number is also
 * rejected when blank, and it is stored upper case.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import java.beans.PropertyChangeEvent;

import wt.fc.Identified;
import wt.fc.IdentityHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/** 
 * Identification object for a WTChangeReviewMaster, carrying the name and
 * number that the Identity Service applies to it.
 *
 * @see wt.change2.WTChangeReview 
 * 
 **/

@GenAsUnPersistable(superClass=ChangeIdentificationObject.class,interfaces={java.io.Externalizable.class},extendable=true,properties={
@GeneratedProperty(name="number",type=String.class,constraints=@PropertyConstraints(changeable=com.ptc.windchill.annotations.metadata.Changeable.VIA_OTHER_MEANS,upperLimit=20),javaDoc="A unique number assigned by this WTChangeReviewIdentity object for the associated WTChangeReview object when it is stored in the database." ,supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC,columnProperties=@ColumnProperties(columnName="WTCHANGEREVIEWNUMBER")),
@GeneratedProperty(name="name",type=String.class,constraints=@PropertyConstraints(upperLimit=70,required=true),javaDoc="The end-user provided name that this WTChangeReviewIdentity object is responsible setting on a WTChangeReview object at the request of the Identity Service." ,supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC)})
  public class WTChangeReviewMasterIdentity extends _WTChangeReviewMasterIdentity
{
  static final long serialVersionUID = 1;
  // These cache the stored-length limits for number and name. The value -1 means the limit has not
  // been looked up yet, so the first setter call reads it from introspection and later calls reuse
  // it.
  private static int NUMBER_UPPER_LIMIT = -1;
  private static int NAME_UPPER_LIMIT = -1;
  // Names the master class whose introspected property descriptors supply the limits and the
  // display names used in veto messages.
  private static String MASTER_CLASSNAME =
  WTChangeReviewMaster.class.getName();

  /**
   * The public API method to set the String number on the 
   * object.
   */
  @Override
  public void setNumber(String newNumber)
   throws wt.util.WTPropertyVetoException
  {
    // The changeability check runs before any value check, so an unchangeable identity reports
    // that veto even for a blank number.
    if (!IdentityHelper.isChangeable(this))
    {
      Object[] objs = {
        new PropertyDisplayName(
          (String) MASTER_CLASSNAME, "number")
      };
      throw new WTPropertyVetoException("wt.fc.fcResource",
        "36", objs, new PropertyChangeEvent(this,
          "number", this.number, newNumber));
    }
    // Null, empty and whitespace-only numbers are all vetoed; for example "  " trims to length
    // zero and is rejected.
    if ((newNumber == null) || (newNumber.trim().length() == 0))
    {
      Object[] objs = {
        new PropertyDisplayName(
          (String) MASTER_CLASSNAME, "number")
      };
      throw new WTPropertyVetoException(
        "wt.introspection.introspectionResource",
        "22", objs, new
          PropertyChangeEvent(this, "number", this.number, newNumber));
    }
    if (NUMBER_UPPER_LIMIT < 1)
    {
      try
      {
        // Reads the UpperLimit value of the master's number property. If introspection throws
        // WTIntrospectionException, the limit falls back to 32 and is cached the same way as a
        // looked-up value.
        NUMBER_UPPER_LIMIT =
          ((Integer) (wt.introspection.WTIntrospector.getClassInfo(
              (String) MASTER_CLASSNAME).getPropertyDescriptor(
            "number").getValue("UpperLimit"))).intValue();
      }
      catch (WTIntrospectionException wie)
      {
        NUMBER_UPPER_LIMIT = 32;
      }
    }
    if ((newNumber != null) && (!PersistenceHelper.checkStoredLength(newNumber,
        NUMBER_UPPER_LIMIT, true)))
    {
      // The limit shown in the message is the smaller of the property limit and the database
      // string size divided by its maximum bytes per character.
      Object[] objs = {
        new PropertyDisplayName(
          (String) MASTER_CLASSNAME, "number"), String.valueOf(Math.min(
            NUMBER_UPPER_LIMIT,
            PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
            PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
      };
      throw new WTPropertyVetoException(
        "wt.introspection.introspectionResource",
        "20", objs, new
          PropertyChangeEvent(this, "number", this.number, newNumber));
    }
    // Stored upper-cased, so "cr-7" becomes "CR-7"; the length check above ran on the text as
    // given.
    this.number = ((newNumber != null) ? newNumber.toUpperCase() : null);
  }

  /**
   * The public API method to set the String name on the 
   * object.
   */
  @Override
  public void setName(String name) throws wt.util.WTPropertyVetoException
  {
    if (!IdentityHelper.isChangeable(this))
    {
      Object[] objs = {
        new PropertyDisplayName(
          (String) MASTER_CLASSNAME, "name")
      };
      throw new WTPropertyVetoException("wt.fc.fcResource",
        "36", objs, new PropertyChangeEvent(this,
          "name", this.name, name));
    }
    // Uses the same lazy lookup as the number, with 70 as the fallback. Unlike the number, a null
    // or blank name is not vetoed; a null name skips the length check and is stored as null.
    if (NAME_UPPER_LIMIT < 1)
    {
      try
      {
        NAME_UPPER_LIMIT =
          ((Integer) (wt.introspection.WTIntrospector.getClassInfo(
              (String) MASTER_CLASSNAME).getPropertyDescriptor(
            "name").getValue("UpperLimit"))).intValue();
      }
      catch (WTIntrospectionException wie)
      {
        NAME_UPPER_LIMIT = 70;
      }
    }
    if ((name != null) && (!PersistenceHelper.checkStoredLength(name,
        NAME_UPPER_LIMIT, true)))
    {
      Object[] objs = {
        new PropertyDisplayName(
          (String) MASTER_CLASSNAME, "name"), String.valueOf(Math.min(
            NAME_UPPER_LIMIT,
            PersistenceHelper.DB_MAX_SQL_STRING_SIZE /
            PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
      };
      throw new WTPropertyVetoException(
        "wt.introspection.introspectionResource",
        "20", objs, new
          PropertyChangeEvent(this, "name", this.name, name));
    }
    this.name = name;
  }

  /**
   * Returns the inherited identity followed by the number.
   *
   **/
  @Override
  public String getIdentity()
  {
    return (super.getIdentity() + getNumber());
  }

  /**
   * Creates a new identity object initialized from the specified 
   * WTChangeReviewMaster.
   *
   **/
  
  public static WTChangeReviewMasterIdentity newWTChangeReviewMasterIdentity(
    WTChangeReviewMaster ev) throws WTException
  {
    WTChangeReviewMasterIdentity identity = new
      WTChangeReviewMasterIdentity();
    identity.initialize(ev);
    return identity;
  }

  /**
   * Initializes this identity with the name and number of the
   * specified WTChangeReviewMaster.
   *
   **/
  
  protected void initialize(WTChangeReviewMaster ev) throws WTException
  {
    // The superclass part is initialized first. The name is then set before the number, so a veto
    // on the name leaves the number unset; either veto is rethrown wrapped in a WTException.
    super.initialize(ev);
    try
    {
      setName(ev.getName());
      setNumber(ev.getNumber());
    }
    catch (WTPropertyVetoException wtpve)
    {
      throw new WTException(wtpve);
    }
  }

  /**
   * Returns the class name of the change object corresponding
   * to this piece of identification.
   */
  @Override
  protected String getChangeClassname()
  {
    // Reports the change review class, not the master class, as the change class for this
    // identity.
    return WTChangeReview.class.getName();
  }

  /**
   * Applies this identity's information to a WTChangeReviewMaster. 
   *
   **/
  
  protected void setToObject(Identified master) throws WTException
  {
    // The argument is cast to WTChangeReviewMaster, so any other Identified type fails with a
    // ClassCastException. The number is applied before the name, and a veto from either is wrapped
    // in a WTException.
    try
    {
      ((WTChangeReviewMaster) master).setNumber(getNumber());
      ((WTChangeReviewMaster) master).setName(getName());
    }
    catch (WTPropertyVetoException wtpve)
    {
      throw new WTException(wtpve);
    }
  }
}
