/*
 * Extends the neutral data contract with access to the ghost resolver delegate, the family tables
 * and the documents; each getter may throw WTException.
 */
package wt.epm.ndi;

import java.util.Collection;

import wt.epm.EPMGhostResolverBase;
import wt.util.WTException;

public abstract interface EPMDocumentNeutralData
  extends EPMNeutralData
{
  public abstract EPMGhostResolverBase.EPMGhostResolverDelegate getGhostResolverDelegate()
    throws WTException;
  
  public abstract Collection<EPMNDFamilyTable> getFamilyTables()
    throws WTException;
  
  public abstract Collection<EPMNDDocument> getDocuments()
    throws WTException;
}
