/*
 * Models a persisted object-to-object link from a WTChangeDirective (role A, changeDirective) to
 * the WTPartMaster it impacts (role B, impactedPartMaster), stored in the Impacts table.
 * newImpacts creates and initializes each instance. The typed-attribute methods return null or do
 * nothing.
 */
package wt.change2;

import com.ptc.core.meta.type.mgmt.server.impl.association.AssociationConstrainable;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.ObjectToObjectLink;
import wt.part.WTPartMaster;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;

@GenAsBinaryLink(superClass = ObjectToObjectLink.class,
 roleA = @GeneratedRole(type = WTChangeDirective.class, name = "changeDirective", supportedAPI = SupportedAPI.PUBLIC),
 roleB = @GeneratedRole(type = WTPartMaster.class, name = "impactedPartMaster", supportedAPI = SupportedAPI.PUBLIC),
 interfaces = { AssociationConstrainable.class, Typed.class, ImpactsTypeInterface.class }, 
  tableProperties = @TableProperties(tableName = "Impacts"), 
  iconProperties = @IconProperties(standardIcon = "netmarkets/images/link_object.gif", openIcon = "netmarkets/images/link_object.gif"), 
  serializable = Serialization.EXTERNALIZABLE_BASIC)
public class Impacts
  extends _Impacts
{
  static final long serialVersionUID = 1L;


  /**
     * Initializes a new Impacts link instance.
     * @param inWTChangeDirective The change directive that impacts the part master.
     * @param inPartMaster The impacted part master.
     * @return the new Impacts instance.
     * @throws wt.util.WTException Indicates a general exception occurred in Windchill.
     */

  public static Impacts newImpacts(WTChangeDirective inWTChangeDirective, WTPartMaster inPartMaster)
    throws WTException
  {
    // The link is created empty and has no roles until initialize runs.
    Impacts instance = new Impacts();
    // The arguments go in role order, with the directive filling role A and the part master
    // filling role B, as the annotation declares.
    instance.initialize(inWTChangeDirective, inPartMaster);
    return instance;
  }

  // No type definition info is supplied, so callers get null. getValue and getFlexTypeIdPath also
  // return null, and setValue ignores its arguments.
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
