/*
 * Marks a transaction as allowing configurable link inserts, and later checks for that mark, by
 * storing a private sentinel object in a transaction map. Permission depends on identity with this
 * class's own sentinel, so any other value stored under the same key is not accepted.
 */
package wt.configurablelink;

import java.util.Map;

import wt.pom.Transaction;
import wt.util.WTException;

public class ConfigurableLinkServerHelper
{
    private static final String VETO_OTHERS_INSERTING_CONFIGURABLE_LINKS = "VetoOthersInsertingConfigurableLinks";
    private static final Object NOT_SO_SECRET_HANDSHAKE = new Object();

    // Uses the shared map inside a shared transaction, otherwise the global map
    public static synchronized void putInTxMapAllowInsert() throws WTException
    { 
        Map transMap =  (Transaction.getCurrentTransaction() != null && Transaction.getCurrentTransaction().isShared()) ? Transaction.getSharedMap() : Transaction.getGlobalMap(); 
        transMap.put (VETO_OTHERS_INSERTING_CONFIGURABLE_LINKS, NOT_SO_SECRET_HANDSHAKE);
    } 

    /**
     * Returns true only if the map chosen by the shared-or-global rule holds this exact sentinel;
     * a missing key or any other value gives false.
     */
    public static synchronized boolean isInsertAllowed() throws WTException
    { 
        boolean insertAllowed = false; 
        Map transMap = (Transaction.getCurrentTransaction() != null && Transaction.getCurrentTransaction().isShared()) ? Transaction.getSharedMap():  Transaction.getGlobalMap(); 
        Object val = transMap.get (VETO_OTHERS_INSERTING_CONFIGURABLE_LINKS); 
        if( val == NOT_SO_SECRET_HANDSHAKE) 
        { 
            insertAllowed = true; 
        } 
        return insertAllowed; 
    } 
}
