/*
 * Collects objects whose identity changed into one summary event, along with a display message of
 * each object's old identity. Callers get the shared event through getSummaryEvent and must use
 * the two-argument contribute. The single-object and collection versions only log a debug notice
 * and a stack trace, and record nothing. The two-argument version passes the new object to the
 * base class and, for an ID not yet in targetIDs, stores the old object's display identity in
 * oldObjectMap under that ID.
 */
package wt.events.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.identity.DisplayIdentity;
import wt.identity.IdentityFactory;
import wt.log4j.LogR;
import wt.notify.Notifiable;
import wt.util.WTException;
import wt.util.WTMessage;

public class ChangeIdentitySummaryEvent extends StandardSummaryEvent
implements Serializable {
	
	private static final String DELEGATE_RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
	
	private static final String CLASSNAME = ChangeIdentitySummaryEvent.class.getName();

	/**
	 * Maps each target's ObjectIdentifier to a WTMessage built from the old object's display
	 * identity; entries are only added for IDs not already in targetIDs, so an existing entry is
	 * never overwritten by contribute.
	 */
	private HashMap oldObjectMap = new HashMap();
	
        public HashMap getOldObjectMap() { return oldObjectMap;	}

        public void setOldObjectMap(HashMap oldObjectMap) { this.oldObjectMap = oldObjectMap; }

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
	public ChangeIdentitySummaryEvent( String eventID ) {
		super( eventID ); 
	}
	
	/**
	 * ChangeIdentitySummaryEvent.getSummaryEvent - Retrieves the event,
	 * creating it if it does not already exist.
	 *
	 * @return    preparedForPersistence for use with contribute( ) method and Transaction classes
	 */
	public static ChangeIdentitySummaryEvent getSummaryEvent() 
		throws WTException {
		
		// The lookup is keyed by this class, and the result is cast back to it.
		ChangeIdentitySummaryEvent event = 
			(ChangeIdentitySummaryEvent)StandardSummaryEvent.getSummaryEvent( 
				ChangeIdentitySummaryEvent.class );
		return event;
	}

	/**
	 * Contributes to the in-memory representation of the
	 * ChangeIdentitySummaryEvent, remembering the old identity
	 * of the object.
	 * 
	 */
	public void contribute( Notifiable notifiable, Notifiable oldNotifiable) throws WTException {
		
		WTHashSet targetIDs = getTargetIDs();
		
		ObjectIdentifier targetID = getTargetID( notifiable );
		
		// Taken before the base contribute call, so it reflects whether the ID was already in
		// targetIDs from an earlier call rather than from this one.
		boolean containsOID = ( targetIDs != null && targetID != null ) ? 
						targetIDs.contains( targetID ) : 
						false;

		boolean persistedInTransaction = PersistenceServerHelper.isPersistedInTransaction( targetID );

		// Objects first persisted inside the current transaction are not recorded; they, like a
		// missing ID or ID set, go to printErrorDebug instead.
		if( targetIDs != null && targetID != null && !persistedInTransaction ) {
			super.contribute( notifiable );	

			if( !containsOID ) {
				WTMessage objectIdentify = getObjectIdentity( oldNotifiable );
				logger.debug( "ChangeIdentitySummaryEvent.contribute ===> oldObjectMap key: " + targetID + " value: " + objectIdentify);	
				oldObjectMap.put( targetID, objectIdentify );				
			}
		}
		else {
			printErrorDebug( this, notifiable, targetIDs, persistedInTransaction );
			
		}
	}
	
	/**
	 * Contributes to the in-memory representation of the
	 * event.
	 */
	public void contribute( Notifiable notifiable ) throws WTException {
		// Records nothing; with debug logging on, it explains that the old identity is required
		// and dumps the stack so the caller can be found.
		if( logger.isDebugEnabled() ) { 
			logger.debug( "    *** The contribute( Notifiable object ) method signature cannot" ); 
			logger.debug( "        be used here because the " + getClass().getSimpleName() ); 
			logger.debug( "        requires the following additional attributes:" );
			logger.debug( "           Attribute 1: old_identity (String)" );
			logger.debug( "        Use the following stack trace to determine where the error occurred:" );
			Thread.dumpStack();
		}
	}
	
	/**
	 * Contributes multiple objects to the in-memory representation of the
	 * event.
	 */
	public void contribute( WTCollection objects ) throws WTException {
		if( logger.isDebugEnabled() ) {
			logger.debug( "    *** The contribute( WTCollection objects ) method signature cannot" );
			logger.debug( "        be used here because the " + getClass().getSimpleName() );
			logger.debug( "        does not have a multi-object version of this method." );
			logger.debug( "        Use the following stack trace to determine where the error occurred:" );
			Thread.dumpStack();
		}
	}

	/**
	 * Builds a localizable message from key "1" of the delegate resource bundle, with the object's
	 * display identity as its one argument.
	 */
	private WTMessage getObjectIdentity( Notifiable objectKey ) {
		DisplayIdentity di = IdentityFactory.getDisplayIdentity( objectKey );
		DisplayIdentity[] objectIdentify = { di };
		return new WTMessage( DELEGATE_RESOURCE, "1", objectIdentify );
	}
}
