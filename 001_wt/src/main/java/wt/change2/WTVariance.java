/*
 * Represents a variance as a persistable change issue tied to a WTVarianceMaster, from which its
 * name and number are derived. Factories construct an instance, run initialize, and optionally set
 * a name or attach a master, wrapping any property veto in a WTException. checkAttributes adds a
 * required-owner check to the inherited checks. Two readVersion methods restore externalized forms
 * field by field. Each reads the superclass part first unless readFlag is set, and both map the
 * stored category string to a VarianceCategory with a fallback conversion.
 */
package wt.change2;

import java.io.IOException;
import java.io.ObjectInput;
import java.sql.Timestamp;

import wt.fc.EnumeratedTypeUtil;
import wt.fc.InvalidAttributeException;
import wt.iba.value.AttributeContainer;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

/**
 * The WTVariance class is intended to represent an occurrence of a 
 * variance.
 *
 **/

@com.ptc.windchill.annotations.metadata.GenAsPersistable(superClass=ChangeIssue.class,interfaces={FlexibleChangeIssue.class,wt.access.IdentityAccessControlled.class,WTVarianceTypeInterface.class},serializable=com.ptc.windchill.annotations.metadata.Serialization.EXTERNALIZABLE_BASIC,versions={-6689303187098566910L,5944983663853012448L},tableProperties=@com.ptc.windchill.annotations.metadata.TableProperties(compositeIndex1="+ state.state",compositeIndex2="+ state.state",compositeIndex3="+ state.state"),properties={
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="description",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(upperLimit=4000,lowerLimit=1),supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="varianceOwner",type=WTPrincipalReference.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(required=true),supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="correctiveAction",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(upperLimit=4000),javaDoc="It provides the details for action to be taken in support of the variance."),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="effectOnCost",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(upperLimit=4000)),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="effectOnSchedule",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(upperLimit=4000)),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="effectOnSupport",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(upperLimit=4000)),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="cycleTime",type=Timestamp.class),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="reason",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(upperLimit=4000,lowerLimit=1),supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="approvedQuantity",type=double.class,initialValue="0",constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(lowerLimit=0)),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="theVarianceCategory",type=VarianceCategory.class)},derivedProperties={
@com.ptc.windchill.annotations.metadata.DerivedProperty(name="name",derivedFrom="master>name",supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC),
@com.ptc.windchill.annotations.metadata.DerivedProperty(name="number",derivedFrom="master>number",supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC)},foreignKeys={
@com.ptc.windchill.annotations.metadata.GeneratedForeignKey(name="WTVarianceMasterIteration",foreignKeyRole=@com.ptc.windchill.annotations.metadata.ForeignKeyRole(name="master",type=WTVarianceMaster.class,cascade=false,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(required=true),accessors=@com.ptc.windchill.annotations.metadata.PropertyAccessors(getAccess=com.ptc.windchill.annotations.metadata.GetAccess.PRIVATE)),myRole=@com.ptc.windchill.annotations.metadata.MyRole(name="iteration",cascade=false))},iconProperties=@com.ptc.windchill.annotations.metadata.IconProperties(standardIcon="netmarkets/images/variance.gif",openIcon="netmarkets/images/variance.gif"))
  public class WTVariance extends _WTVariance
{
  static final long serialVersionUID = 1;

  /**
   * Static factory method to create a new WTVariance.
   *
   **/
  
  public static WTVariance newWTVariance() throws WTException
  {
    WTVariance variance = new WTVariance();
    // The no-argument factory leaves name, master and owner unset, so checkAttributes rejects the
    // variance until varianceOwner is set.
    variance.initialize();
    return variance;
  }

  /**
   * Static factory method to create a new WTVariance with a specified name.
   * @return the new WTVariance.
   *
   **/
  
  public static WTVariance newWTVariance(String name) throws WTException
  {
    WTVariance variance = new WTVariance();
    variance.initialize(name);
    return variance;
  }

  /**
   * Helper method to initialize this WTVariance.
   * @param name the name.
   *
   **/
  
  protected void initialize(String name) throws WTException
  {
    // Base initialization must run before the name is set. A veto from setName becomes a
    // WTException, so the factory either returns a named variance or throws.
    initialize();
    try
    {
      setName(name);
    }
    catch (WTPropertyVetoException e)
    {
      throw new WTException(e);
    }
  }

  /**
   * Creates a new instance of WTVariance and associates it
   * already with a particular WTVarianceMaster.
   */
  
  public static WTVariance newWTVariance(WTVarianceMaster master)
   throws WTException
  {
    WTVariance variance = new WTVariance();
    variance.initialize(master);
    return variance;
  }

  /**
   * Initializes the object and associates it to a
   * WTVarianceMaster.
   */
  
  protected void initialize(WTVarianceMaster master) throws WTException
  {
    // Follows the same order as the name variant: base initialization first, then the master link,
    // which the annotation marks as required.
    initialize();
    try
    {
      setMaster(master);
    }
    catch (WTPropertyVetoException wtpve)
    {
      throw new WTException(wtpve);
    }
  }

  /**
   * Implementation of the superclass method.  Ensures that the 'varianceOwner' field is not null.
   */
  @Override
  public void checkAttributes() throws InvalidAttributeException
  {
    // Inherited checks run first, so their failures are reported before a missing owner. A null
    // varianceOwner raises InvalidAttributeException from the change2 resource bundle with no
    // message arguments.
    super.checkAttributes();
    if (getVarianceOwner() == null)
    {
      throw new InvalidAttributeException("wt.change2.change2Resource",
        "61", null);
    }
  }

  // This reads one stored externalized form of WTVariance. When readFlag is true only the superclass
  // part is skipped. The fields must be read in exactly the order they were written,
  // which is alphabetical by property name.
  boolean readVersion_6689303187098566910L(ObjectInput in, long version,
    boolean readFlag) throws IOException, ClassNotFoundException
  {
    if (!readFlag)
    {
      super_readExternal_WTVariance(in);
    }
    {
      // This field is not part of this stored form, so every variance read from it is marked
      // non-flexible.
      flexible = false;
      // approvedQuantity is the only primitive field and is read with readDouble. Reordering any
      // of these reads would shift every later field and break the casts.
      approvedQuantity = in.readDouble();
      correctiveAction = (String) in.readObject();
      cycleTime = (Timestamp) in.readObject();
      description = (String) in.readObject();
      effectOnCost = (String) in.readObject();
      effectOnSchedule = (String) in.readObject();
      effectOnSupport = (String) in.readObject();
      needDate = (Timestamp) in.readObject();
      reason = (String) in.readObject();
      recurring = (Boolean) in.readObject();
      resolutionDate = (Timestamp) in.readObject();
      // The category is stored as a plain string. The generic enumerated-type conversion is tried
      // first; if it rejects the string with WTInvalidParameterException,
      // VarianceCategory.toVarianceCategory converts it instead.
      String theVarianceCategory = (java.lang.String) in.readObject();
      try
      {
        this.theVarianceCategory = (VarianceCategory) EnumeratedTypeUtil.toEnumeratedType(theVarianceCategory);
      }
      catch (WTInvalidParameterException e)
      {
        this.theVarianceCategory = VarianceCategory.toVarianceCategory(theVarianceCategory);
      }
      typeDefinitionReference = (TypeDefinitionReference) in.readObject();
      varianceOwner = (WTPrincipalReference) in.readObject();
      // The attribute container is in the stream only when the input is not a PDSObjectInput, so a
      // PDSObjectInput reader must not try to read it.
      if (!(in instanceof PDSObjectInput))
      {
        theAttributeContainer = (AttributeContainer) in.readObject();
      }
    }
    // Always reports the form as read; a read failure surfaces as an exception instead.
    return true;
  }

  // Reads a shorter externalized form and uses the same skip rule for readFlag. This form has no
  // cycleTime, description, needDate, recurring or resolutionDate entries and no attribute
  // container, so those fields are left as they were. It reads typeInfoWTVariance where the other
  // form reads typeDefinitionReference.
  boolean readVersion5944983663853012448L(ObjectInput in, long version,
    boolean readFlag) throws IOException, ClassNotFoundException
  {
    if (!readFlag)
    {
      super_readExternal_WTVariance(in);
    }
    // As in the other form, flexible is fixed to false rather than read.
    flexible = false;
    approvedQuantity = in.readDouble();
    correctiveAction = (String) in.readObject();
    effectOnCost = (String) in.readObject();
    effectOnSchedule = (String) in.readObject();
    effectOnSupport = (String) in.readObject();
    reason = (String) in.readObject();
    // Uses the same two-step category conversion as the other reader.
    String theVarianceCategory = (java.lang.String) in.readObject();
    try
    {
      this.theVarianceCategory = (VarianceCategory) EnumeratedTypeUtil.toEnumeratedType(theVarianceCategory);
    }
    catch (WTInvalidParameterException e)
    {
      this.theVarianceCategory = VarianceCategory.toVarianceCategory(theVarianceCategory);
    }
    typeInfoWTVariance = (WTVarianceTypeInfo) in.readObject();
    // varianceOwner is the last entry in this form; nothing is read after it.
    varianceOwner = (WTPrincipalReference) in.readObject();
    return true;
  }
}
