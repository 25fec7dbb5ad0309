/*
 * Collects exported objects into a summary event together with the container each came from and,
 * optionally, a workspace name. Callers get the shared event through getSummaryEvent and must use
 * a contribute version that takes a source container reference. The single-argument version logs
 * an error and throws WTInvalidParameterException. The supported versions reject null parameters,
 * skip targets persisted in the current transaction and pass the rest to the base class. For an ID
 * not already in targetIDs, they record the container in sourceContainerRefMap and the workspace
 * name in workspaceNameMap.
 */
package wt.events.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.notify.Notifiable;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

public class ExportSummaryEvent extends StandardSummaryEvent
implements Serializable {
	
	private static final String CLASSNAME = ExportSummaryEvent.class.getName();
	private static final String ADMIN_RESOURCE = "wt.admin.adminResource";

	private ArrayList transactionStack = new ArrayList();
	
        public ArrayList getTransactionStack() { return transactionStack; }
        
	public void setTransactionStack(ArrayList transactionStack) { this.transactionStack = transactionStack; }
	
	private WTHashSet targetIDs = new WTHashSet();
	
        public WTHashSet getTargetIDs() { return targetIDs; }
	
	public void setTargetIDs(WTHashSet targetIDs) { this.targetIDs = targetIDs; }
	
	/**
	 * Keyed by target ObjectIdentifier; the first contribution for an ID fixes its container, and
	 * later ones leave it unchanged.
	 */
	private HashMap<ObjectIdentifier, WTContainerRef> sourceContainerRefMap = new HashMap<ObjectIdentifier, WTContainerRef>();
	
	public HashMap getSourceContainerRefMap() { return sourceContainerRefMap; }
	
	/**
	 * Filled only by the three-argument contribute, so targets added through the two-argument
	 * version have no entry here.
	 */
	private HashMap<ObjectIdentifier, String> workspaceNameMap = new HashMap<ObjectIdentifier, String>();
	
        public HashMap getWorkspaceNameMap() { return workspaceNameMap;	}
	
	private static final Logger logger = LogR.getLogger( "wt.events.summary" );

	/**
	 * Constructor - creates the event with its unique ID.
	 * 
	 * @param  eventID  Unique event identifier
	 */
	public ExportSummaryEvent( String eventID ) {
		super( eventID ); 
	}
	
	/**
	 * ExportSummaryEvent.getSummaryEvent - Retrieves the event,
	 * creating it if it does not already exist.
	 *
	 * @return    preparedForPersistence for use with contribute( ) method and Transaction classes
	 */
	public static ExportSummaryEvent getSummaryEvent() 
		throws WTException {
		
		ExportSummaryEvent event = 
			(ExportSummaryEvent)StandardSummaryEvent.getSummaryEvent( 
				ExportSummaryEvent.class );
		return event;
	}

	/**
	 * This method is not compatible with ExportSummaryEvent because it requires
	 * the inclusion of an additional parameter for sourceContainerRef.  Use the
	 * contribute( notifiable, sourceContainerRef ) method instead.
	 */
	public void contribute(Notifiable notifiable) throws WTException {
		
		// Always throws after logging, so this signature can never add a target.
		logger.error("    *** The contribute( Notifiable object ) method signature cannot");
		logger.error("        be used because the " + getClass().getSimpleName());
		logger.error("        requires the following additional attributes:");
		logger.error("           Attribute 1: sourceContainerRef (WTContainerRef)");
		logger.error("        Use the exception stack trace to determine where the error occurred:");

		throw new WTInvalidParameterException (
			"ExportSummaryEvent.contribute(Notifiable) method is not supported.");
	}
	
	/**
	 * Contributes to the in-memory representation of the
	 * ExportSummaryEvent.
	 * 
	 */
	public void contribute( Notifiable target, WTContainerRef sourceContainerRef) 
		throws WTException {

		// ensure params are valid before proceeding
		if (sourceContainerRef == null) {
			Object[] inValidParam = new Object[] {
				"sourceContainerRef"
			};
			// Uses message "19" of the admin resource with the parameter name as its argument;
			// thrown before any state changes, so a failed call records nothing.
			throw new WTInvalidParameterException(null, ADMIN_RESOURCE, "19",  inValidParam);
		}
			
		WTHashSet targetIDs = getTargetIDs();
		
		ObjectIdentifier targetID = getTargetID( target );
		
		// Taken before the base contribute call, so it reflects only IDs recorded by earlier
		// calls.
		boolean containsOID = (targetIDs != null && targetID != null) ? 
						targetIDs.contains( targetID ) : 
						false;

		boolean persistedInTransaction = PersistenceServerHelper.isPersistedInTransaction( targetID );

		// New objects from this transaction, a null ID or a missing ID set go to printErrorDebug
		// and leave both maps untouched.
		if( targetIDs != null && targetID != null && !persistedInTransaction) {
			super.contribute( target );	

			if ( !containsOID ) {
				sourceContainerRefMap.put(targetID, sourceContainerRef);
				// Runs only for newly recorded IDs, logging the container's name.
				logger.debug("       ...with container name: " + sourceContainerRef.getName());
			}
		}
		else {
			printErrorDebug( this, target, targetIDs, persistedInTransaction );
			
		}
	}
	
	
	/**
	 * Contributes to the in-memory representation of the
	 * ExportSummaryEvent.
	 * 
	 */
	public void contribute(Notifiable target, WTContainerRef sourceContainerRef, String workspaceName) 
		throws WTException {

		// ensure params are valid before proceeding
		if (sourceContainerRef == null) {
			Object[] inValidParam = new Object[] {
				"sourceContainerRef"
			};
			throw new WTInvalidParameterException(null, ADMIN_RESOURCE, "19",  inValidParam);
		}
		
		// Both parameters are checked before anything is recorded, so either being null aborts the
		// whole call.
		if (workspaceName == null) {
			Object[] inValidParam = new Object[] {
				"workspaceName"
			};
			throw new WTInvalidParameterException(null, ADMIN_RESOURCE, "19",  inValidParam);
		}
			
		WTHashSet targetIDs = getTargetIDs();
		
		ObjectIdentifier targetID = getTargetID( target );
		
		boolean containsOID = (targetIDs != null && targetID != null) ? 
						targetIDs.contains( targetID ) : 
						false;

		boolean persistedInTransaction = PersistenceServerHelper.isPersistedInTransaction( targetID );

		if( targetIDs != null && targetID != null && !persistedInTransaction) {
			super.contribute( target );	

			// The container and the workspace name are stored together, and only on the first
			// contribution for the ID.
			if ( !containsOID ) {
				sourceContainerRefMap.put(targetID, sourceContainerRef);
				if (logger.isDebugEnabled()) { logger.debug("       ...with container name: " + sourceContainerRef.getName()); }
			
				if (workspaceName != null) {
					workspaceNameMap.put(targetID, workspaceName);
					if (logger.isDebugEnabled()) { logger.debug("       ...with workspace name: " + workspaceName); }
				}
			}
		}
		else {
			printErrorDebug( this, target, targetIDs, persistedInTransaction );
		}
	}
}
