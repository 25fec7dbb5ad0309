package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionIdentifier;
import wt.vc.VersionReference;
import wt.vc.VersionToVersionLink;

/**
 * This class models the Hanging Change Link between a change activity and a
 * Changeable whose change is planned to be incorporated in a revision.
 */

@GenAsBinaryLink(superClass = VersionToVersionLink.class,
  properties = { 
  @GeneratedProperty(name = "incorpStatus", type = String.class, 
        javaDoc = "String value of HangingChangeStatus"),
  @GeneratedProperty(name = "plannedRevision", type = VersionIdentifier.class, 
        javaDoc = "The Revision of changeable in which the hanging change is planned to be incorporated.",
          constraints = @PropertyConstraints(required = true)),
  @GeneratedProperty(name = "incorpChange", type = VersionReference.class, 
        javaDoc = "The Change notice in which hanging change is incorprated."),
  @GeneratedProperty(name = "originalLink", type = ObjectReference.class, 
        javaDoc = "The reference to the original HangingChangeLink when the hanging change was created."),
  @GeneratedProperty(name = "latest", type = boolean.class, initialValue = "true", 
        javaDoc = "True if the associated change activity is the latest revision.") 
  },
  roleA = @GeneratedRole(name = "changeActivity", type = ChangeActivity2.class),
  roleB = @GeneratedRole(name = "changeable", type = Changeable2.class, supportedAPI = SupportedAPI.PUBLIC), 
  interfaces = { RelatedProductData.class, Typed.class, AssociationConstrainable.class, HangingChangeLinkTypeInterface.class }, 
  tableProperties = @TableProperties(tableName = "HangingChangeLink"), 
  iconProperties = @IconProperties(standardIcon = "netmarkets/images/link_object.gif", openIcon = "netmarkets/images/link_object.gif"), 
  serializable = Serialization.EXTERNALIZABLE_BASIC)
 
public class HangingChangeLink
  extends _HangingChangeLink
{
  // incorpStatus holds one of the status strings below.
  static final long serialVersionUID = 1L;
  static public final String PENDING_HANGING = "PENDING_HANGING";
  static public final String APPROVED_HANGING = "APPROVED_HANGING";
  static public final String INCORPORATED = "INCORPORATED";
  static public final String CANCELLED_INCORP = "CANCELLED_INCORP";
  // This constant's value differs from its name, so compare incorpStatus against the constant and
  // not a literal.
  static public final String INCORPORATING = "INCORPORATING_HANGING";


  /**
     * Initializes a new HangingChangeLink instance.
     * @param changeable The Changeable instance to link to the change activity.
     * @param changeActivity The change notice referenced for the Hanging Changes entry.
     * @return the new HangingChangeLink instance.
     * @throws wt.util.WTException Indicates a general exception occurred in Windchill.
     */

  public static HangingChangeLink newHangingChangeLink(Changeable2 changeable, ChangeActivity2 changeActivity)
    throws WTException
  {
    HangingChangeLink instance = new HangingChangeLink();
    // The change activity is role A and the changeable is role B, even though the factory takes
    // the changeable first.
    instance.initialize(changeActivity, changeable);
    return instance;
  }

  /**
     * Get if this hanging change link is the original hanging change link.
     * @return true if this hanging change link is the original hanging change link.
     */
  
  @SuppressWarnings("deprecation")
  public boolean isOriginalHangingChangeLink()
  {
    // A link counts as original when it has no originalLink, or when that reference resolves to a
    // null object.
    return ((getOriginalLink() == null) || (getOriginalLink().getObject() == null));
  }
  
  @Override
  public WTObject duplicate() throws WTException
  {
	  // Description, status, incorporating change, planned revision and latest flag are copied
	  // onto the superclass duplicate. originalLink is not among the values copied here.
	  HangingChangeLink newHangingChangeLink =  (HangingChangeLink)super.duplicate();
	  
	  try {
	       newHangingChangeLink.setDescription(this.getDescription());
	       newHangingChangeLink.setIncorpStatus(this.getIncorpStatus());
	       newHangingChangeLink.setIncorpChange(this.getIncorpChange());
	       newHangingChangeLink.setPlannedRevision(this.getPlannedRevision());
	       newHangingChangeLink.setLatest(this.isLatest());
	       return newHangingChangeLink;
	   } catch (WTPropertyVetoException e) {
			// Only the localized message of the veto is carried over, not the exception itself.
			throw new WTException(e.getLocalizedMessage());
	   }
  }
  public TypeDefinitionInfo getTypeDefinitionInfo()
  {
    return null;
  }

  public Object getValue() {
    return null;
  }

  public void setValue(String aIdentifier, String aValue) {
  }

  
  public String getFlexTypeIdPath()
  {
    return null;
  }
}
