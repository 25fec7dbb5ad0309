/*
 * Collects targets that received a markup or annotation, keeping for each target ID the list of
 * distinct markup or annotation objects added to it. Callers get the shared event through
 * getSummaryEvent and use the two-argument contribute. The single-object and collection versions
 * only emit a debug notice and a stack trace. The two-argument version decides whether the target
 * counts as new in this transaction, consulting the control branch for iterated objects. It then
 * either records the markup or hands the call to printErrorDebug.
 */
package wt.events.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceServerHelper;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.log4j.LogR;
import wt.notify.Notifiable;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlServerHelper;

public class MarkupAnnotateSummaryEvent extends StandardSummaryEvent
implements Serializable {

	/**
	 * Maps a target ObjectIdentifier to a WTArrayList of markup or annotation objects; an object
	 * already in the list is not added again.
	 */
	private HashMap markupOrAnnotationMap = new HashMap();
	
        public HashMap getMarkupOrAnnotationMap() { return markupOrAnnotationMap; }

        public void setMarkupOrAnnotationMap(HashMap markupOrAnnotationMap) { this.markupOrAnnotationMap = markupOrAnnotationMap; }

	private ArrayList transactionStack = new ArrayList();
	
        public ArrayList getTransactionStack() { return transactionStack; }
	
	public void setTransactionStack(ArrayList transactionStack) { this.transactionStack = transactionStack; }
	
	private WTHashSet targetIDs = new WTHashSet();
	
        public WTHashSet getTargetIDs() { return targetIDs; }
	
	public void setTargetIDs(WTHashSet targetIDs) { this.targetIDs = targetIDs; }
	
	private static final Logger logger = LogR.getLogger( "wt.events.summary" );
	
	/**
	 * Constructor - creates the event with its unique ID.
	 * 
	 * @param  eventID  Unique event identifier
	 */
	public MarkupAnnotateSummaryEvent( String eventID ) {
		super( eventID ); 
	}
	
	/**
	 * MarkupAnnotateSummaryEvent.getSummaryEvent - Retrieves the event,
	 * creating it if it does not already exist.
	 *
	 * @return    preparedForPersistence for use with contribute( ) method and Transaction classes
	 */
	public static MarkupAnnotateSummaryEvent getSummaryEvent() 
		throws WTException {
		
		MarkupAnnotateSummaryEvent event = 
			(MarkupAnnotateSummaryEvent)StandardSummaryEvent.getSummaryEvent( 
				MarkupAnnotateSummaryEvent.class );
		return event;
	}
	
	public void contribute(Notifiable notifiable, WTObject markup_or_annotation) throws WTException {
		ObjectIdentifier targetID = getTargetID( notifiable );
		
		boolean persistedInTransaction = PersistenceServerHelper.isPersistedInTransaction( targetID );

		// Example: a new iteration whose control branch was persisted before this transaction gets
		// a false flag, so its markup is recorded; an iteration whose control branch was also
		// created in this transaction stays excluded.
		if (persistedInTransaction) {
			if (notifiable instanceof Iterated) {
				// a new iteration only counts as new if its control branch is new as well
				persistedInTransaction = PersistenceServerHelper.isPersistedInTransaction(
						getTargetID( VersionControlServerHelper.getControlBranch((Iterated)notifiable) ) );
				logger.debug( "       ... notifiable object is iterated, a new object and object's control branch's object is new: " + 
							  persistedInTransaction );
			} else {
				logger.debug( "       ... notifiable object is not iterated" );
			}
		}

		WTHashSet targetIDs = getTargetIDs();

		if( targetIDs != null && targetID != null && !persistedInTransaction) {
			// Taken before the base contribute call, so it tells whether an earlier call already
			// recorded this ID; it decides between starting a new list and extending the stored
			// one.
			boolean objectExists = ( targetIDs != null && targetID != null ) ? 
							targetIDs.contains( targetID ) : 
							false;

			super.contribute(notifiable,false);

			if ( !objectExists ) {
				WTArrayList markupOrAnnotationList = new WTArrayList();
				markupOrAnnotationList.add(markup_or_annotation);
				markupOrAnnotationMap.put(targetID, markupOrAnnotationList);
			} else {
				// The stored list is updated in place; duplicates are found with contains, so
				// adding the same markup twice leaves a single entry.
				WTArrayList markupOrAnnotationList = (WTArrayList)markupOrAnnotationMap.get(targetID);

				if ( !markupOrAnnotationList.contains(markup_or_annotation) ) {
					markupOrAnnotationList.add(markup_or_annotation);
					markupOrAnnotationMap.remove(targetID);
					markupOrAnnotationMap.put(targetID, markupOrAnnotationList);
				}

			}
			logger.debug( "       ...with markup_or_annotation: " + markup_or_annotation );
		} 
		else {
			// Targets still counted as new, or with no ID, are not recorded and are logged through
			// printErrorDebug.
			printErrorDebug( this, notifiable, targetIDs, persistedInTransaction );
		}
	}
	
	/**
	 * Contributes to the in-memory representation of the
	 * event.
	 */
	public void contribute( Notifiable objectKey ) throws WTException {
		// Records nothing: the markup or annotation is required, so this signature only reports
		// misuse when debug logging is on.
		if( logger.isDebugEnabled() ) { 
			logger.debug( "    *** The contribute( Notifiable object ) method signature cannot" ); 
			logger.debug( "        be used here because the " + getClass().getSimpleName() ); 
			logger.debug( "        requires the following additional attributes:" );
			logger.debug( "           Attribute 1: markup_or_annotation (WTObject)" );
			logger.debug( "        Use the following stack trace to determine where the error occurred:" );
			Thread.dumpStack();
		}
	}
	
	/**
	 * Contributes multiple objects to the in-memory representation of the
	 * event.
	 */
	public void contribute( WTCollection objects ) throws WTException {
		// There is no batch form; collections are ignored apart from the debug notice.
		if( logger.isDebugEnabled() ) {
			logger.debug( "    *** The contribute( WTCollection objects ) method signature cannot" );
			logger.debug( "        be used here because the " + getClass().getSimpleName() );
			logger.debug( "        does not have a multi-object version of this method." );
			logger.debug( "        Use the following stack trace to determine where the error occurred:" );
			Thread.dumpStack();
		}
	}
}
