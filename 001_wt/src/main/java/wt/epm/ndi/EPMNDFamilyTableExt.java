/*
 * Narrows a family table so that its top member and its full member list come back as the extended
 * member type.
 */
package wt.epm.ndi;

import java.util.List;

import wt.util.WTException;

public interface EPMNDFamilyTableExt
  extends EPMNDFamilyTable
{
  public abstract List<EPMNDFamilyTableMemberExt> getAllMembers()
    throws WTException;
  
  @Override
  public abstract EPMNDFamilyTableMemberExt getTopMember()
    throws WTException;
}
