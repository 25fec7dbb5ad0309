/*
 * Holds the shared name and number for variances and the organization that owns them. Its identity
 * string is the name alone, and identity changes go through a WTVarianceMasterIdentity built from
 * this master. Organization access goes through the stored organization reference. The getters
 * turn failures into null, and the setter turns a failure to build the reference into a property
 * veto.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;

import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Master object for variances, holding the name and number shared by
 * the WTVariance objects that refer to it.
 * @see wt.change2.WTVariance
 *
 **/
@com.ptc.windchill.annotations.metadata.GenAsPersistable(interfaces={wt.fc.UniquelyIdentified.class,wt.org.OrganizationOwnedMaster.class,wt.inf.container.WTContained.class,wt.inf.container.WTContainedIdentified.class,wt.vc.Mastered.class,wt.ufid.Federatable.class,wt.projmgmt.deliverable.MasteredSubjectOfDeliverable.class},serializable=com.ptc.windchill.annotations.metadata.Serialization.EXTERNALIZABLE_BASIC,tableProperties=@com.ptc.windchill.annotations.metadata.TableProperties(compositeIndex1="+UPPER(name)",compositeIndex2="+REVERSE(UPPER(name))",compositeIndex3="+REVERSE(WTVARIANCENUMBER)"),properties={
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="name",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(changeable=com.ptc.windchill.annotations.metadata.Changeable.VIA_OTHER_MEANS,upperLimit=70,required=true),supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC),
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="number",type=String.class,constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(stringCase=com.ptc.windchill.annotations.metadata.StringCase.UPPER_CASE,changeable=com.ptc.windchill.annotations.metadata.Changeable.VIA_OTHER_MEANS,upperLimit=32,required=true),columnProperties=@com.ptc.windchill.annotations.metadata.ColumnProperties(index=true,columnName="WTVARIANCENUMBER"),supportedAPI=com.ptc.windchill.annotations.metadata.SupportedAPI.PUBLIC)})
  public class WTVarianceMaster extends _WTVarianceMaster
{
  static final long serialVersionUID = 1;

  /**
   *  This method returns the name of this WTVarianceMaster.
   **/
  @Override
  public String getIdentity()
  {
    // Only the name is used, so two masters with the same name but different numbers give the same
    // identity string.
    return getName();
  }

  @Override
  public wt.fc.IdentificationObject getIdentificationObject()
   throws wt.util.WTException
  {
    // A new identification object is built from this master on every call.
    return WTVarianceMasterIdentity.newWTVarianceMasterIdentity(this);
  }

  /**
   * Performs no attribute checks.
   * */
  public void checkAttributes() throws wt.fc.InvalidAttributeException
  {
  }

  /** static factory method to create a WTVarianceMaster.  */
  public static WTVarianceMaster newWTVarianceMaster() throws WTException
  {
    WTVarianceMaster master = new WTVarianceMaster();
    master.initialize();
    return master;
  }

  /** helper method to initialize the object.  */
  protected void initialize() throws WTException
  {
  }

  @Override
  public String getType()
  {
    // No type string is reported; callers get null.
    return null;
  }

  @Override
  public java.lang.String getOrganizationUniqueIdentifier()
  {
    try
    {
      // A WTException from the organization service is swallowed and returned as null, so callers
      // cannot tell a lookup failure from a null identifier.
      return OrganizationServicesHelper.manager.getOrganizationUniqueIdentifier(
        this);
    }
    catch (WTException wte)
    {
      return null;
    }
  }

  @Override
  public WTOrganization getOrganization()
  {
    try
    {
      // A null organization reference makes this line throw NullPointerException, which is caught
      // so that an unset organization reads as null.
      return (WTOrganization) getOrganizationReference().getObject();
    }
    catch (NullPointerException npe)
    {
      return null;
    }
  }

  @Override
  public void setOrganization(WTOrganization org)
   throws wt.util.WTPropertyVetoException
  {
    try
    {
      // Passing null clears the reference; otherwise a new principal reference to the organization
      // is stored.
      setOrganizationReference((org == null) ? null :
        WTPrincipalReference.newWTPrincipalReference(org));
    }
    catch (WTException wte)
    {
      // A failure to build the reference becomes a veto whose event carries the current
      // organization as the old value and the requested one as the new value.
      throw new WTPropertyVetoException(wte,
        "Could not construct reference to organization",
        new PropertyChangeEvent(this, "organization", getOrganization(),
          org));
    }
  }
}
