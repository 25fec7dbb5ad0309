/*
 * Keeps a list of EPMUpdateCounterObserver instances in the current MethodContext and sends commit
 * notifications to them. addObserver creates the list lazily under a private key, and
 * removeObserver takes one observer out. The package-private notifyCommit calls each registered
 * observer with the added, incremented and deleted collections, in that order. Observers
 * registered in one method context are not seen from another.
 */
package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import wt.epm.util.log.EPMLogger;
import wt.fc.collections.WTCollection;
import wt.method.MethodContext;

/**
 * A helper class for accessing observers for the EPMUpdateCounter persistable. The observers are
 * kept in the current method context.
 */
public class EPMUpdateCounterObserverHelper
{
	/**
	 * A private identity object is used as the key, so only this class can reach the list in the
	 * context map.
	 */
	private static final Object LOOKUP_KEY;
	private static EPMLogger logger;
	
	static         
    {
        LOOKUP_KEY = new Object();
        logger     = EPMLogger.getLogger(EPMUpdateCounterObserverHelper.class);
    }	
	
	/**
	 * Add an EPMUpdateCounter observer to the current method context.  It will be notified when the
	 * EPMUpdateCounter changes are committed.
	 **/
	public static void addObserver( EPMUpdateCounterObserver observer )
	{
		Collection observers = (Collection)MethodContext.getContext().get( LOOKUP_KEY );
		if ( observers == null )
		{
			observers = new ArrayList( 1 );
			MethodContext.getContext().put( LOOKUP_KEY, observers );
		}
		
		// No duplicate check is made, so an observer added twice is notified twice per commit.
		observers.add( observer );
	}	
	
	
	public static void removeObserver( EPMUpdateCounterObserver observer )
	{
		Collection observers = (Collection)MethodContext.getContext().get( LOOKUP_KEY );
		if ( observers != null )
		{
			observers.remove(  observer );
		}
	}	
	
	static void notifyCommit(WTCollection added, WTCollection incremented, WTCollection deleted)
	{
		Collection observers = (Collection)MethodContext.getContext().get( LOOKUP_KEY );
		if ( observers != null )
		{
			Iterator i = observers.iterator();
			while ( i.hasNext() )
			{
				EPMUpdateCounterObserver observer = (EPMUpdateCounterObserver)i.next();
				try
				{
					observer.updateCounterAdded( added );
					observer.updateCounterIncremented( incremented );
					observer.updateCounterDeleted(deleted 		);
				}
				catch (Throwable e) 
		        { 
					// A failure in one observer is logged, and only when debug or trace is
					// enabled, and it does not stop the loop over the others. If
					// updateCounterAdded throws, that observer's incremented and deleted calls are
					// skipped.
					if ( logger.isDebugEnabled() )
		                logger.debug( "Failed for observer: " + observer + ". Error: " + e.getLocalizedMessage() );
		            if ( logger.isTraceEnabled() )
		                logger.trace(e);

		        }
			}
		}
	}	
	

}
