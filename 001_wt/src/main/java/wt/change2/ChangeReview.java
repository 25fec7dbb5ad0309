/*
 * Defines the abstract change review, whose number and name are read through a required
 * ChangeReviewMaster. Its three folder accessors each pass this object to FolderHelper and turn a
 * checked WTException into an unchecked WTRuntimeException built from the folderResource bundle,
 * so callers see no throws clause. Each accessor uses its own message key: 42 for the path, 40 for
 * the location and 41 for the cabinet.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.DerivedProperty;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

import wt.content.ContentHolder;
import wt.folder.CabinetReference;
import wt.folder.FolderHelper;
import wt.folder.IteratedFoldered;
import wt.folder.folderResource;
import wt.inf.container.WTContained;
import wt.org.electronicIdentity.ElectronicallySignable;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * The master getter is private, and neither the master nor the iteration role cascades. Unlike
 * ChangeRequest2, no extra properties, version list or icons are declared here.
 */
@GenAsPersistable(
		superClass = VersionableChangeItem.class,
		interfaces = {
				wt.change2.ChangeReviewIfc.class,
				WTContained.class,
				ElectronicallySignable.class,
				ContentHolder.class,
				wt.vc.baseline.Baselineable.class,
				wt.workflow.forum.IteratedSubjectOfForum.class,
				wt.workflow.notebook.IteratedSubjectOfNotebook.class,
				IteratedFoldered.class,
				wt.folder.history.Movable.class,
				Typed.class
		},
		extendable = true,
		foreignKeys = {
				@GeneratedForeignKey(
						name = "ChangeReviewMasterIteration",
						foreignKeyRole = @ForeignKeyRole(
								name = "master",
								type = ChangeReviewMaster.class,
								cascade = false,
								constraints = @PropertyConstraints(
										required = true),
								accessors = @PropertyAccessors(
										getAccess = GetAccess.PRIVATE)),
						myRole = @MyRole(
								name = "iteration",
								cascade = false))},
		derivedProperties = {
				@DerivedProperty(name = "number", derivedFrom = "master>number", supportedAPI = SupportedAPI.PUBLIC),
				@DerivedProperty(name = "name", derivedFrom = "master>name", supportedAPI = SupportedAPI.PUBLIC)}
)
public abstract class ChangeReview extends _ChangeReview {

	// A declared value keeps the Java serialization identity the same across edits to the class.
	static final long serialVersionUID = 1;

	@Override
	public java.lang.String getFolderPath()
  {
    try
    {
      // The path is computed by FolderHelper on each call; this class keeps no copy of it.
      return FolderHelper.getFolderPath(this);
    }
    catch (WTException wte)
    { 
      // The message key is 42 and no message arguments are passed (null).
      throw new WTRuntimeException(wte,
          folderResource.class.getName(),
          "42",
          null);

    }  
  }

	@Override
	public java.lang.String getLocation()
  {
    try
    {
      return FolderHelper.getLocation(this);
    }
    catch (WTException wte)
    { 
      throw new WTRuntimeException(wte,
          folderResource.class.getName(),
          "40",
          null);

    }
  }


  // The cabinet is handled the same way, so a caller that wants to react to the failure must catch
  // WTRuntimeException rather than WTException.
  @Override
  public CabinetReference getCabinetReference()
  {
  try
    {
    return FolderHelper.getCabinetReference(this);
    }
  catch ( WTException wte )
    {
  throw new WTRuntimeException ( wte, folderResource.class.getName() ,
          "41" , null ) ;
    }
  }
}
