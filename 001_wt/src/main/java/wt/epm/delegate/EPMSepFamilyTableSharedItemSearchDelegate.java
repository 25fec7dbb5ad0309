/*
 * Adds join conditions to a query whose first class is EPMSepFamilyTable, so that it only finds
 * family tables that contain shared document iterations. appendSharedItemSearchCondition first
 * checks the target class. It then adds SharedContainerMap, EPMDocument and EPMContainedIn to the
 * query and chains four equality conditions: document to shared map by branch and iteration,
 * document to containment link by roleA id, and link roleB to the target family table.
 */
package wt.epm.delegate;

import org.apache.log4j.Logger;

import wt.epm.EPMDocument;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.structure.EPMContainedIn;
import wt.facade.dataops.objectcol.delegate.SharedItemSearchDelegate;
import wt.inf.sharing.SharedContainerMap;
import wt.log4j.LogR;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class EPMSepFamilyTableSharedItemSearchDelegate extends SharedItemSearchDelegate
{
    private static final String CLASSNAME = EPMSepFamilyTableSharedItemSearchDelegate.class.getName();

    private static final Logger logger = LogR.getLogger( CLASSNAME);

    public EPMSepFamilyTableSharedItemSearchDelegate()
    {
        super();
    }

    public void appendSharedItemSearchCondition( QuerySpec query) throws WTException
    {
        // The target is expected at index 0, so callers must build the query with the family table
        // class first; any other class there raises WTException before the query is changed.
        final int targetIdx = 0;
        Class targetClass = query.getClassAt( targetIdx);
        if ( !targetClass.equals( EPMSepFamilyTable.class))
            throw new WTException( "Inappropriate delegate is called for " + targetClass);
        try
        {
            // Join the target family tables with the shared document iterations contained in them
            int sceIdx = query.addClassList( SharedContainerMap.class, false);
            int tvcIdx = query.addClassList( EPMDocument.class, false);
            int tlcIdx = query.addClassList( EPMContainedIn.class, false);
            // appendAnd is only needed when the caller already put conditions in the where clause,
            // so those conditions are kept and combined with the new ones.
            if ( query.getWhere() != null)
                query.appendAnd();
            // Matching both the branch id and the iteration id pins one exact document iteration
            // recorded in the shared map, rather than any iteration on the shared version's
            // branch.
            query.appendWhere(
                    new SearchCondition(
                            EPMDocument.class, "iterationInfo.branchId",
                            SharedContainerMap.class, "sharedVersionRef.key.branchId"),
                    new int[] { tvcIdx, sceIdx});
            query.appendAnd();
            query.appendWhere(
                    new SearchCondition(
                            EPMDocument.class, "iterationInfo.identifier.iterationId",
                            SharedContainerMap.class, "iterationId.iterationId"),
                    new int[] { tvcIdx, sceIdx});
            query.appendAnd();
            // The two EPMContainedIn conditions match the link's roleA id to the document and its
            // roleB id to the family table being searched, which ties each share back to a target
            // row.
            query.appendWhere(
                    new SearchCondition(
                            EPMDocument.class, "thePersistInfo.theObjectIdentifier.id",
                            EPMContainedIn.class, "roleAObjectRef.key.id"),
                    new int[] { tvcIdx, tlcIdx});
            query.appendAnd();
            query.appendWhere(
                    new SearchCondition(
                            EPMContainedIn.class, "roleBObjectRef.key.id",
                            targetClass, "thePersistInfo.theObjectIdentifier.id"),
                    new int[] { tlcIdx, targetIdx});
        }
        catch ( QueryException ex)
        {
            // A QueryException is logged with its stack trace and rethrown wrapped, so callers
            // only ever handle WTException.
            logger.error( ex.getMessage(), ex);
            throw new WTException( ex);
        }
    }
}
