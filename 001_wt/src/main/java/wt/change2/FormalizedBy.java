package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.SupportedAPI;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.fc.archive.Archiveable;
import wt.ufid.Federatable;
import wt.util.WTException;

/**
 * Deprecated link from a ChangeRequest2 (role A) to a ChangeIssue (role B). Role A is declared
 * ZERO_TO_ONE, so an issue has at most one formalizing request. It implements FormalizedByIfc and
 * extends LegacyChangeLink.
 */
@Deprecated
@GenAsBinaryLink(superClass = LegacyChangeLink.class, interfaces = { FormalizedByIfc.class, Archiveable.class, Federatable.class }, extendable = true, roleA = @GeneratedRole(type = ChangeRequest2.class, cardinality = Cardinality.ZERO_TO_ONE, name = "theChangeRequest2", supportedAPI = SupportedAPI.PUBLIC, accessors = @PropertyAccessors(setExceptions = {})), roleB = @GeneratedRole(type = ChangeIssue.class, name = "theChangeIssue", supportedAPI = SupportedAPI.PUBLIC, accessors = @PropertyAccessors(setExceptions = {})), tableProperties = @TableProperties(tableName = "FormalizedBy"))
public class FormalizedBy extends _FormalizedBy
{
  static final long serialVersionUID = 1L;

  /**
   * Initializes a new FormalizedBy linktype to formalize a ChangeRequest with a
   * ChangeIssue
   * 
   * @param changeRequest
   *          The ChangeRequest instance to be formalized by a
   *          ChangeIssue
   * @param changeIssue
   *          The ChangeIssue to serve as a formalization of a
   *          ChangeRequest
   * @deprecated
   */
  @Deprecated
  public static FormalizedBy newFormalizedBy(ChangeRequest2 changeRequest, ChangeIssue changeIssue)
      throws WTException
  {
    FormalizedBy instance = new FormalizedBy();
    // Argument order follows the roles: the request is role A and the issue is role B.
    instance.initialize(changeRequest, changeIssue);
    return instance;
  }

}
