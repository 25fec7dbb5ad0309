package wt.epm.workspaces;

import wt.epm.interfaces.Trackable;
import wt.epm.util.log.EPMLogger;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.util.WTException;

/**
 * This class provides mechanism to register a Notification Delegate, that can listen for the
 * updates to the contents of a workspace After users add, remove or replace content from workspace
 * 
 * The codebase on which an implementation of the interface {@link EPMWorkspaceContentChangeDelegate} is
 * loaded could notify the user when the contents of a Workspace have been changed
 */

public class EPMWorkspaceContentChangeNotifier {

	/**
	 * Private Object keys match only by identity, so these entries cannot clash with any other key
	 * in the method context or the transaction's global map.
	 */
	private static final Object TRX_LISTENER_KEY = new Object();
	private static final Object LOOKUP_KEY = new Object();
	private static final EPMLogger log = EPMLogger.getLogger(EPMWorkspaceContentChangeNotifier.class);

	/**
	 * Registers a {@link EPMWorkspaceContentChangeDelegate}; a null delegate is ignored.
	 * @param delegate the {@link EPMWorkspaceContentChangeDelegate} to register
	 * @throws WTException if another delegate is already registered
	 */
	public static void register(EPMWorkspaceContentChangeDelegate delegate) throws WTException {
		if (delegate == null) {
			return;
		}
		// At most one delegate per method context; a second register throws instead of replacing
		// the first.
		EPMWorkspaceContentChangeDelegate existingDelegate = getDelegateFromMethodContext();
		if (existingDelegate != null) {
			throw new WTException("Delegate " + existingDelegate + " is already registered. Cannot register another delegate.");
		}
		// Kept in the MethodContext, so only calls made in the same method context see this
		// delegate.
		MethodContext.getContext().put(LOOKUP_KEY, delegate);
	}
	
	/**
	 * Un-registers and removes the registered {@link EPMWorkspaceContentChangeDelegate}
	 * @param delegate {@link EPMWorkspaceContentChangeDelegate} that needs to be removed
	 * @throws WTException
	 */
	public static void unregister(EPMWorkspaceContentChangeDelegate delegate) throws WTException {
		// The argument is not used; whatever delegate is registered is removed, along with the
		// current transaction's listener.
		MethodContext.getContext().remove(LOOKUP_KEY);
		unregisterTransactionListener();
	}
	
	/**
	 * Returns the registered {@link EPMWorkspaceContentChangeDelegate}
	 * @throws WTException
	 */
	public static EPMWorkspaceContentChangeDelegate getRegisteredDelegate() throws WTException {
		return getDelegateFromMethodContext();
	}
	
	 /**
	 * Notifies {@link EPMWorkspaceContentChangeDelegate} when objects are added.
	 * @param checkPoint
	 * @param objects
	 * @throws WTException
	 */
	static void addedToWorkspace(EPMCheckpoint checkPoint, WTCollection objects) throws WTException {
		EPMWorkspaceContentChangeDelegate delegate = getDelegateFromMethodContext();
		if (delegate != null) { 
			// The listener is added before the delegate is called, so the outcome of the enclosing
			// transaction reaches this delegate.
			EPMWorkspaceContentChangeNotifier.registerTransactionListener(delegate);
			delegate.addedToWorkspace(checkPoint, objects);
		}
	}
	
	 /**
	 * Notifies {@link EPMWorkspaceContentChangeDelegate} when objects are removed.
	 * @param checkPoint
	 * @param objects
	 * @throws WTException
	 */
	static void removedFromWorkspace(EPMCheckpoint checkPoint, WTCollection objects) throws WTException {
		EPMWorkspaceContentChangeDelegate delegate = getDelegateFromMethodContext();
		if (delegate != null) {
			EPMWorkspaceContentChangeNotifier.registerTransactionListener(delegate);
			delegate.removedFromWorkspace(checkPoint, objects);
		}
	}
	
	 /**
	 * Notifies {@link EPMWorkspaceContentChangeDelegate} when objects are replaced.
	 * @param checkPoint
	 * @param valuedMap
	 * @throws WTException
	 */
	static void replacedInWorkspace(EPMCheckpoint checkPoint, WTValuedMap valuedMap) throws WTException {
		EPMWorkspaceContentChangeDelegate delegate = getDelegateFromMethodContext();
		if (delegate != null) {
			EPMWorkspaceContentChangeNotifier.registerTransactionListener(delegate);
			delegate.replacedInWorkspace(checkPoint, valuedMap);
		}
	}
	
	static void objectsDeleted(WTCollection objects) throws WTException {
		EPMWorkspaceContentChangeDelegate delegate = getDelegateFromMethodContext();
		if (delegate != null) {
			// The delegate is called only when some deleted object is Trackable, and it receives
			// just those objects.
			if (objects.containsInstance(Trackable.class)) {
				EPMWorkspaceContentChangeNotifier.registerTransactionListener(delegate);
				delegate.objectsDeleted(objects.subCollection(Trackable.class));
			}
		}
	}
	
	private static EPMWorkspaceContentChangeDelegate getDelegateFromMethodContext() throws WTException {
		return (EPMWorkspaceContentChangeDelegate) MethodContext.getContext().get(LOOKUP_KEY);
	}
	
	private static void registerTransactionListener(EPMWorkspaceContentChangeDelegate delegate) throws WTException {
		// Outside a transaction no listener is added, so the delegate then gets no notifyCommit or
		// notifyRollback.
		if (Transaction.getCurrentTransaction() == null) {
			return;
		}
		Transaction.getCurrentTransaction();
		// One listener per transaction. Later notifications reuse it, and it keeps the delegate it
		// was built with.
		if (!Transaction.containsKeyInContext(TRX_LISTENER_KEY, true, false)) {
			NotifierTransactionListener notifierTrxListener = new NotifierTransactionListener(delegate);
			Transaction.addTransactionListener(notifierTrxListener);
			Transaction.getCurrentTransaction();
			Transaction.getGlobalMap().put(TRX_LISTENER_KEY, notifierTrxListener);
		}
	}
	
	private static void unregisterTransactionListener() throws WTException {
		if (Transaction.getCurrentTransaction() == null) {
			return;
		}
		Transaction.getCurrentTransaction();
		NotifierTransactionListener notifierTrxListener = (NotifierTransactionListener) Transaction.getInContext(TRX_LISTENER_KEY, true, false);
		if (notifierTrxListener != null) {
			Transaction.removeTransactionListener(notifierTrxListener);
			Transaction.getCurrentTransaction();
			Transaction.getGlobalMap().remove(TRX_LISTENER_KEY);
		}
	}

	/**
	 * Forwards the transaction outcome to the delegate captured when the listener was created.
	 */
	private static class NotifierTransactionListener implements TransactionListener {

		EPMWorkspaceContentChangeDelegate cDelegate = null;

		NotifierTransactionListener(EPMWorkspaceContentChangeDelegate delegate) {
			cDelegate = delegate;
		}

		public void notifyCommit() {
			cDelegate.notifyCommit();
		}

		public void notifyRollback() {
			cDelegate.notifyRollback();
		}
	}
	
}
