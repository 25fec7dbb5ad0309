/*
 * Narrows queries and results for Iterated objects. appendSearchCriteria adds a version-control
 * condition to a copy of the query. process runs the results through MultipleLatestConfigSpec,
 * then drops checked-out originals but keeps their working copies. The externalized form is only a
 * version marker, so readExternal has no fields to restore. An old-format marker is still
 * accepted, and when it comes from a PDSObjectInput a rewrite of the stored blob is requested.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.pds.PDSObjectInput;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.MultipleLatestConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class Changeable2ConfigSpec implements ConfigSpec, Externalizable
{
  private static final String RESOURCE = "wt.change2.change2Resource";
  private static final String CLASSNAME = Changeable2ConfigSpec.class.getName();
  static final long serialVersionUID = 1L;

  /**
   * A class variable which states the version identifier for externalized
   * objects of this class for use in determining whether the externalized form
   * of this object is compatible with the class.
   */
  public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
  /**
   * This is the older stream marker that readOldVersion accepts; a marker equal to neither this
   * nor EXTERNALIZATION_VERSION_UID makes deserialization fail.
   */
  protected static final long OLD_FORMAT_VERSION_UID = -7210902542518631560L;

  @Override
public void writeExternal(ObjectOutput output)
    throws IOException
  {
    // Only the marker is written, and it is all that readVersion reads back.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
  }

  @Override
public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    readVersion(this, input, input.readLong(), false, false);
  }

  protected boolean readVersion(Changeable2ConfigSpec this_, ObjectInput input, long compatibleVersionID, boolean calledFromSuper, boolean calledFromRefresh)
    throws IOException, ClassNotFoundException
  {
    int version = 1;

    boolean control0 = true;
    if (compatibleVersionID == EXTERNALIZATION_VERSION_UID)
    {
      control0 = readVersion957977401221134810L(input, compatibleVersionID, calledFromRefresh);
    }
    else
    {
      // Any marker other than the current one lands here, and this call throws unless it equals
      // OLD_FORMAT_VERSION_UID.
      control0 = readOldVersion(input, compatibleVersionID, calledFromSuper, calledFromRefresh);

      if (input instanceof PDSObjectInput)
      {
        // An old format was read from persistent storage, so the object is flagged to be written
        // again in the current form.
        EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
    }

    return control0;
  }

  private boolean readOldVersion(ObjectInput input, long compatibleVersionID, boolean calledFromSuper, boolean calledFromRefresh) throws IOException, ClassNotFoundException
  {
    boolean control0 = true;
    if (compatibleVersionID != OLD_FORMAT_VERSION_UID)
    {
      throw new InvalidClassException(CLASSNAME, new StringBuilder().append("Local class not compatible: stream classdesc externalizationVersionUID=").append(compatibleVersionID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
    }
    return control0;
  }

  @Override
  public QuerySpec appendSearchCriteria(QuerySpec querySpec)
    throws WTException, QueryException
  {
    // A null query, or one whose first class is not Iterated, falls through to the ConfigException
    // below.
    if ((querySpec != null) && (Iterated.class.isAssignableFrom(querySpec.getClassAt(0))))
    {
      // The work is done on a clone, so the caller's QuerySpec keeps its original conditions.
      QuerySpec newQuery = (QuerySpec)querySpec.clone();
      // AND is added only when a condition already exists, so an empty where clause starts
      // directly with the new condition.
      if (newQuery.getConditionCount() > 0)
      {
        newQuery.appendAnd();
      }
      newQuery.appendWhere(VersionControlHelper.getSearchCondition(newQuery.getClassAt(0), true), new int[] { 0, 1 });
      return newQuery;
    }

    Object[] args = { Iterated.class.getName() };
    throw new ConfigException("wt.change2.change2Resource", "0", args);
  }

  @Override
  public QueryResult process(QueryResult queryResult)
    throws WTException
  {
    // Null or empty results are returned as given, and both filtering steps are skipped.
    if ((queryResult != null) && (queryResult.hasMoreElements()))
    {
      queryResult = new MultipleLatestConfigSpec().process(queryResult);

      ObjectVector objectVector = new ObjectVector();
      while (queryResult.hasMoreElements())
      {
        Object obj = queryResult.nextElement();
        // Objects that are not Workable have no checkout state and are kept unchanged.
        if ((obj instanceof Workable))
        {
          Workable workable = (Workable)obj;

          // skip originals that are checked out; keep their working copies
          if ((!WorkInProgressHelper.isCheckedOut(workable)) || (WorkInProgressHelper.isWorkingCopy(workable)))
          {
            objectVector.addElement(workable);
          }
        }
        else
        {
          objectVector.addElement(obj);
        }
      }

      // For example, after the latest-filtering step, A (not checked out), B (a checked-out
      // original) and B's working copy yield A and B's working copy.
      return new QueryResult(objectVector);
    }

    return queryResult;
  }

  private boolean readVersion957977401221134810L(ObjectInput input, long compatibleVersionID, boolean calledFromSuper)
    throws IOException, ClassNotFoundException
  {
    // The current format carries no fields after the marker, so there is nothing to read.
    return true;
  }

  @Override
  public Object getRelationalConfigSpec()
    throws WTException
  {
    return null;
  }
}
