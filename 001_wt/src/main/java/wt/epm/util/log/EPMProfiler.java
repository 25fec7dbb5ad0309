/*
 * Times operations of the current thread: start binds a new profiler to the thread, getProfiler
 * returns it or null, and stop unbinds it. Each ProfilerOperation takes its start time when
 * created, and markAsComplete logs the operation's text with the elapsed milliseconds.
 */
package wt.epm.util.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Times operations of the current thread when profiling was started on it; getProfiler returns
 * null otherwise, so callers skip profiling.
 */
public class EPMProfiler
{
	/**
	 * One profiler per thread; stop must run on the thread that called start, or that thread keeps
	 * its profiler.
	 */
	private static final ThreadLocal<EPMProfiler> CURRENT = new ThreadLocal<EPMProfiler>() ;
	private static final EPMLogger logger = EPMLogger.getLogger( EPMProfiler.class ) ;

	public static EPMProfiler getProfiler() { return CURRENT.get() ;}

	/** Starts profiling the current thread. */
	public static EPMProfiler start() { EPMProfiler p = new EPMProfiler() ; CURRENT.set( p ) ; return p ;}

	/** Stops profiling the current thread. */
	public static void stop() { CURRENT.remove() ;}

	public ProfilerOperation startOperation( Class<?> owner ) { return startOperation( owner, owner.getSimpleName() ) ;}

	public ProfilerOperation startOperation( Class<?> owner, String format, Object ...args )
	{
		return new ProfilerOperation( owner.getSimpleName() + ": " + String.format( format, args ) ) ;
	}

	public static class ProfilerOperation
	{
		private final String description ;
		private final long start = System.nanoTime() ;
		/**
		 * Stays -1 until markAsComplete runs.
		 */
		private long millis = -1 ;
		private final List<Object> parameters = new ArrayList<Object>() ;

		ProfilerOperation( String description ) { this.description = description ;}

		public void addComplexParameters( Object ...params ) { for( Object p : params ) parameters.add( p ) ;}

		public void markAsComplete() { markAsComplete( "%s", description ) ;}

		public void markAsComplete( String format, Object ...args )
		{
			// Integer division truncates, so 1,999,999 ns gives 1 ms.
			millis = ( System.nanoTime() - start ) / 1000000L ;
			// The '%' in the message makes EPMLogger format it: %1$s takes the operation text and
			// %2$d the milliseconds.
			logger.debug( "%1$s (%2$d ms)", String.format( format, args ), millis ) ;
		}
	}
}
