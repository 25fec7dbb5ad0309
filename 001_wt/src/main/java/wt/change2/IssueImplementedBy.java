/*
 * Models a version-to-version link from a ChangeActivity2 (role A) to a ChangeIssue that it
 * implements (role B), stored in the IssueImplementedBy table. newIssueImplementedBy creates and
 * initializes each instance. The typed-attribute methods return null or do nothing.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.IconProperties;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.archive.Archiveable;
import wt.type.TypeDefinitionInfo;
import wt.type.Typed;
import wt.util.WTException;
import wt.vc.VersionToVersionLink;

/**
 * Both roles have cardinality MANY, so one activity may implement several issues and one issue may
 * be implemented by several activities.
 */
@GenAsBinaryLink(superClass = VersionToVersionLink.class,
 roleA = @GeneratedRole(type = wt.change2.ChangeActivity2.class, name = "theChangeActivity2", supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.MANY), 
 roleB = @GeneratedRole(type = wt.change2.ChangeIssue.class, name = "theChangeIssue", supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.MANY), 
 interfaces = { IssueImplementedByIfc.class, Archiveable.class, Typed.class, IssueImplementedByTypeInterface.class }, 
  tableProperties = @TableProperties(tableName = "IssueImplementedBy"), 
  iconProperties = @IconProperties(standardIcon = "netmarkets/images/link_object.gif", openIcon = "netmarkets/images/link_object.gif"), extendable = true)
public class IssueImplementedBy
  extends _IssueImplementedBy
{
  static final long serialVersionUID = 1L;


  /**
     * Initializes a new IssueImplementedBy link instance.
     * @param inAffectedCO The ChangeActivity2 instance to link to the issue.
     * @param inIssue The issue that the activity implements.
     * @return the new IssueImplementedBy instance.
     * @throws wt.util.WTException Indicates a general exception occurred in Windchill.
     */

  public static IssueImplementedBy newIssueImplementedBy(ChangeActivity2 inAffectedCO, ChangeIssue inIssue)
    throws WTException
  {
    // The link starts without roles; only the initialize call below sets them.
    IssueImplementedBy instance = new IssueImplementedBy();
    // The arguments are passed in role order, with the activity filling role A and the issue
    // filling role B.
    instance.initialize(inAffectedCO, inIssue);
    return instance;
  }

  // Returns null. getValue and getFlexTypeIdPath also return null, and setValue discards its
  // arguments.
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
