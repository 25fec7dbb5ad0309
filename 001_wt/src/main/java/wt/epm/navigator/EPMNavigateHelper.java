/*
 * Static entry points for running a single navigation. The Persistable and WTCollection overloads
 * wrap their seeds in a CollectionSeedSource and call one of three SeedSource methods: single
 * level, recursive, or depth-limited. Each of those logs and profiles the call, runs its private
 * worker, marks the profiling operation complete and returns the collector. Each worker builds a
 * StandardCollector for the requested items and a new EPMNavigator. It registers the relationship
 * in the matching mode, executes, and stores the returned context in the collector. Failures are
 * logged and rethrown unchanged.
 */
package wt.epm.navigator;

import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.util.log.EPMProfiler;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class EPMNavigateHelper
{
	private static EPMLogger logger = EPMLogger.getLogger("wt.epm.navigator.EPMNavigateHelper");
	public static StandardCollector navigate(WTCollection seedCollection, Relationship rel, CollectItem...results) 
			throws		WTException
	{ 
		return navigate(new CollectionSeedSource(seedCollection), rel, results) ; 
	}
	
	public static StandardCollector navigateRecursively( WTCollection seedCollection, Relationship rel, CollectItem ...results ) throws WTException
	{ 
		return navigateRecursively( new CollectionSeedSource( seedCollection ), rel, results ) ; 
	}
	
	public static StandardCollector navigate(WTCollection seedCollection, Relationship rel, int depth, CollectItem...results) 
			throws		WTException
	{ 
		return navigate(new CollectionSeedSource(seedCollection), rel, depth, results) ; 
	}
	
	/**
	 * A single seed is wrapped in a one-element list so it takes the same collection path as the
	 * multi-seed overloads.
	 */
	public static StandardCollector navigate(Persistable seed, Relationship rel, CollectItem ...results) throws WTException
	{
		WTCollection c = new WTArrayList(1) ;
		c.add(seed) ;
		return navigate(new CollectionSeedSource(c), rel, results) ;
	}
	public static StandardCollector navigateRecursively( Persistable seed, Relationship rel, CollectItem ...results ) throws WTException
	{
		WTCollection c = new WTArrayList( 1 ) ;
		c.add( seed ) ;
		return navigateRecursively( new CollectionSeedSource( c ), rel, results ) ;
	}
	public static StandardCollector navigate(Persistable seed, Relationship rel, int depth, CollectItem ...results) throws WTException
	{
		WTCollection c = new WTArrayList(1) ;
		c.add(seed) ;
		return navigate(new CollectionSeedSource(c), rel, depth, results) ;
	}

	public static StandardCollector navigate(SeedSource seed, Relationship rel, CollectItem ...results) 
			throws		WTException
	{
		try {
			// The profiling operation is started before navigating and is null when no profiler is
			// available, hence the null check below.
			EPMProfiler.ProfilerOperation	op	= debug("navigate()", seed, rel, results) ;
			StandardCollector				nc	= _navigate(seed, rel, results) ;
			// Reached only when navigation returns normally; on an exception the operation is left
			// unmarked.
			if (null != op) op.markAsComplete() ;
			return nc ;
		}
		catch (Exception ex) {
			logger.logException(ex) ;
			// Rethrowing the caught Exception compiles without a broader throws clause because
			// Java's precise rethrow sees only WTException and unchecked exceptions here.
			throw ex ;
		}
	}
	private static StandardCollector _navigate(SeedSource seed, Relationship rel, CollectItem ...results) throws WTException
	{
		// The collector exists before execution because the navigator is given it to fill; the
		// context the navigator returns is then attached to it.
		StandardCollector nc = new StandardCollector(results) ;
		EPMNavigator navigator = new EPMNavigator() ;
		navigator.include(rel) ;
		nc.setContext( navigator.execute( nc, seed ) ) ;
		return nc ;
	}
	
	public static StandardCollector navigateRecursively( SeedSource seed, Relationship rel, CollectItem ...results ) throws WTException
	{
		try {
			EPMProfiler.ProfilerOperation	op = debug("navigateRecursively()", seed, rel, results) ;
			StandardCollector				nc = _navigateRecursively(seed, rel, results) ;
			if (null != op) op.markAsComplete() ;
			return nc ;
		}
		catch (Exception ex) {
			logger.logException(ex) ;
			throw ex ;
		}
	}
	private static StandardCollector _navigateRecursively( SeedSource seed, Relationship rel, CollectItem ...results ) throws WTException
	{
		StandardCollector nc = new StandardCollector( results ) ;
		EPMNavigator navigator = new EPMNavigator() ;
		// Unlike _navigate, the relationship is registered recursively, so the depth is left to
		// the navigator rather than set by the caller.
		navigator.includeRecursively( rel ) ;
		nc.setContext( navigator.execute( nc, seed ) ) ;
		return nc ;
	}
	
	public static StandardCollector navigate(SeedSource seed, Relationship rel, int depth, CollectItem ...results) 
			throws		WTException
	{
		try {
			EPMProfiler.ProfilerOperation	op = debug("navigate( depth="+depth+" )", seed, rel, results) ;
			StandardCollector				nc = _navigate(seed, rel, depth, results) ;
			if (null != op) op.markAsComplete() ;
			return nc ;
		}
		catch (Exception ex) {
			logger.logException(ex) ;
			throw ex ;
		}
	}
	private static StandardCollector _navigate(SeedSource seed, Relationship rel, int depth, CollectItem ...results) 
			throws		WTException
	{
		StandardCollector nc = new StandardCollector(results) ;
		EPMNavigator navigator = new EPMNavigator() ;
		// The caller's depth is handed to the navigator together with the relationship.
		navigator.include(depth, rel) ;
		nc.setContext( navigator.execute( nc, seed ) ) ;
		return nc ;
	}
	
	/**
	 * Logging and profiling are independent: the log output needs debug level, while the profiling
	 * operation is created whenever a profiler exists, whatever the log level.
	 */
	private static EPMProfiler.ProfilerOperation debug(String mth, SeedSource seed, Relationship rel, CollectItem ...results)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("") ;
			logger.debug("%1$s: %2$s, %3$s", mth, EPMLogHelper.toString(results), seed.toString()) ;
			rel.debug(logger, "") ;
			if (logger.isTraceEnabled()) {	// To find out who calls navigation helper methods
				logger.trace("") ;
				logger.trace("Called From:") ;
				// An exception is created but never thrown, only to capture the current call stack
				// for the trace output.
				StackTraceElement[] stes = new Exception().getStackTrace() ;
				for (StackTraceElement ste : stes) logger.trace(ste) ;
			}
		}

		EPMProfiler				profiler = EPMProfiler.getProfiler() ;
		EPMProfiler.ProfilerOperation
								op		 = null ;
		if (null != profiler) {
			op = profiler.startOperation( EPMNavigateHelper.class, "%1$s: %2$s, %3$s seed(s)", mth, EPMLogHelper.toString(results), countSeeds(seed)) ;
			op.addComplexParameters(rel) ;
		}
		
		return op ;
	}
	private static String countSeeds(SeedSource seed)
	{
		try {
			// An exact count is given only for collection seeds; for other sources the seeds are
			// not counted. A failure reading them yields "???" so that profiling cannot abort the
			// navigation.
			return seed instanceof CollectionSeedSource ? Integer.toString(seed.getSeeds().size()) : "1 or more" ;
		}
		catch (WTException ex){ return "???" ;}
	}
}
