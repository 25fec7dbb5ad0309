package wt.events.summary;

import java.io.Serializable;
import java.util.ArrayList;

import wt.fc.collections.WTHashSet;
import wt.notify.Notifiable;
import wt.util.WTException;

/**
 * Summary event for imports. It keeps no per-target data beyond what the base class records.
 */
public class ImportSummaryEvent extends StandardSummaryEvent
implements Serializable {
	
	private static final String RESOURCE = "wt.events.summary.summaryResource";
	private static final String CLASSNAME = ImportSummaryEvent.class.getName();

	private ArrayList transactionStack = new ArrayList();
	
        public ArrayList getTransactionStack() { return transactionStack; }
        
	public void setTransactionStack(ArrayList transactionStack) { this.transactionStack = transactionStack; }
	
	private WTHashSet targetIDs = new WTHashSet();
	
        public WTHashSet getTargetIDs() { return targetIDs; }
	
	public void setTargetIDs(WTHashSet targetIDs) { this.targetIDs = targetIDs; }
	
	/**
	 * Constructor - creates the event with its unique ID.
	 * 
	 * @param  eventID  Unique event identifier
	 */
	public ImportSummaryEvent( String eventID ) {
		super( eventID ); 
	}
	
	/**
	 * ImportSummaryEvent.getSummaryEvent - Retrieves the event,
	 * creating it if it does not already exist.
	 *
	 * @return    preparedForPersistence for use with contribute( ) method and Transaction classes
	 */
	public static ImportSummaryEvent getSummaryEvent() 
		throws WTException {
		
		ImportSummaryEvent event = 
			(ImportSummaryEvent)StandardSummaryEvent.getSummaryEvent( 
				ImportSummaryEvent.class );
		return event;
	}

	/**
	 * Contributes to the in-memory representation of the
	 * ImportSummaryEvent.
	 * 
	 */
	public void contribute(Notifiable objectKey) throws WTException {
                // Calls the two-argument base contribute with false, the same way
                // MarkupAnnotateSummaryEvent does. No persisted-in-transaction check is made here,
                // unlike the other events.
                super.contribute(objectKey,false);
        }
}
