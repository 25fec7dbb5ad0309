/*
 * Collects transparent EPM workspaces touched in a transaction and, when the transaction finishes,
 * deletes those that no longer hold working copies or newly created objects. One listener per
 * transaction is kept in the transaction's global map and registered on first request through
 * getTransactionListener. toCheckin, toUndoCheckout and toRemove add transparent workspaces to a
 * set, and finishTransaction narrows that set with two queries and deletes what remains.
 */
package wt.epm.workspaces;

import java.util.Iterator;

import wt.epm.query.Query;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.pom.Transaction;
import wt.pom.TransactionCommitListener;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;

class EPMTransparentWSTransactionListener implements TransactionCommitListener {

    /**
     * Workspaces to check in finishTransaction; a workspace added more than once is held once.
     */
    private WTSet workspaceSet = new WTHashSet();
    /**
     * Private key object, so only this class can look up its listener in the global map.
     */
    private static final Object TRX_LISTENER_KEY = new Object();

    private EPMTransparentWSTransactionListener() {        
    }

    protected static EPMTransparentWSTransactionListener getTransactionListener()
            throws WTException {
      EPMTransparentWSTransactionListener epmTWSTL = null;
        Transaction.getCurrentTransaction(); 
        // Creates and registers a listener only when none is stored for this transaction, so later
        // calls in the same transaction share one set.
        if (!Transaction.containsKeyInContext(TRX_LISTENER_KEY, true, false)) {          
          epmTWSTL = new EPMTransparentWSTransactionListener();         
          Transaction.addTransactionListener(epmTWSTL);           
          Transaction.getCurrentTransaction(); 
  	       Transaction.getGlobalMap().put(TRX_LISTENER_KEY, epmTWSTL);
        }
        else {
          Transaction.getCurrentTransaction(); 
          epmTWSTL = (EPMTransparentWSTransactionListener) Transaction.getGlobalMap().get(TRX_LISTENER_KEY);           
        }
         
        return epmTWSTL;        
    }

    protected void toCheckin(EPMWorkspace workspace) throws WTException {

        if (workspace.isTransparent()) {
            workspaceSet.add(workspace);
        }
    }

    /**
     * Null or empty input does nothing. Otherwise each key is mapped to the workspace it is
     * checked out to, and only transparent workspaces are kept.
     */
    protected void toUndoCheckout(WTValuedMap baselineableToWorkspaceMap) throws WTException {
        if (baselineableToWorkspaceMap != null && baselineableToWorkspaceMap.size() > 0) {
            WTValuedMap map =EPMWorkspaceHelper.manager.
                    getCheckedOutToWorkspace(baselineableToWorkspaceMap.wtKeySet());
            for (Iterator if1 = map.wtValues().persistableIterator(); if1.hasNext(); ) {
                EPMWorkspace workspace = (EPMWorkspace) if1.next();
                if (workspace.isTransparent())
                    workspaceSet.add(workspace);
            }
        }
    }

    protected void toRemove( EPMWorkspace workspace ) throws WTException {
        if ( workspace.isTransparent() ) {
            workspaceSet.add( workspace );   
        }
    }
    
    /**
     * Nothing is done before completion, on commit or on rollback; the deletion happens in
     * finishTransaction.
     */
    public void beforeCompletion() throws WTException {
    }

    @Override
    public void finishTransaction() throws WTException {
        // Returns when no transparent workspace was collected, which also avoids running the
        // queries with an empty id list.
        if (workspaceSet.size() == 0) {
            return;
        }

        // Get the TWS that do not include working objects
        Query query = new Query("select a from wt.epm.workspaces.EPMWorkspace a where a.thePersistInfo.theObjectIdentifier.id in " +
            "(:workspaceIds) and not exists ( select 'x' from wt.vc.baseline.BaselineMember no descendants b, wt.vc.wip.Workable c" +
            " where a.checkpointReference.key.id = b.roleAObjectRef.key.id and b.roleBObjectRef.key.id = c.thePersistInfo.theObjectIdentifier.id and " +
            "c.checkoutInfo.state = '" + WorkInProgressState.WORKING + "'" + " )");
        // Keeps only workspaces whose checkpoint baseline has no member in the working state; the
        // set is replaced by the query result.
        query.setParam("workspaceIds", workspaceSet);
        QueryResult qResult = query.execute();
        workspaceSet.clear();
        workspaceSet.addAll(qResult);

        if (workspaceSet.size() == 0) {
            return;
        }

        // Get the TWS that do not include any new EPMDocuments or WTParts
        query = new Query("select a from wt.epm.workspaces.EPMWorkspace a where a.thePersistInfo.theObjectIdentifier.id in " +
            "(:workspaceIds) and not exists ( select 'x' from wt.vc.baseline.BaselineMember no descendants b, wt.epm.workspaces" +
            ".EPMInitialCheckinData c where a.checkpointReference.key.id = b.roleAObjectRef.key.id and b.roleBObjectRef.key.id = " +
            "c.newObjectReference.key.id )");
        // Second filter on the survivors: drops workspaces whose baseline holds an object that has
        // an EPMInitialCheckinData record, that is, a newly created object.
        query.setParam("workspaceIds", workspaceSet);
        qResult = query.execute();
        workspaceSet.clear();
        workspaceSet.addAll(qResult);

        if (workspaceSet.size() > 0) {
            // Deletes in one call only the workspaces that passed both filters.
            PersistenceHelper.manager.delete(workspaceSet);
        }

    }

    public void notifyCommit() {
    }

    public void notifyRollback() {
    }

}
