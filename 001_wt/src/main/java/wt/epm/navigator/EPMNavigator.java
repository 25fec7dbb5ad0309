package wt.epm.navigator;

import java.util.ArrayList;
import java.util.List;

import wt.util.WTException;

/**
 * Runs the included relationships from a seed source, handing each one's rows to the collector.
 */
public class EPMNavigator
{
	/** The run of one navigation: the navigator it belongs to. */
	public class NavigationContextImpl
	{
		public EPMNavigator getNavigator() { return EPMNavigator.this ;}
	}

	private final List<RelationshipContainer.RelationshipConnection> relationships = new ArrayList<RelationshipContainer.RelationshipConnection>() ;
	private final EPMNavigatorSession session = new EPMNavigatorSession() ;
	private Collector collector ;

	public void include( Relationship rel ) { include( 1, rel ) ;}

	/** The relationship recurses to the given depth. */
	public void include( int depth, Relationship rel )
	{
		relationships.add( new RelationshipContainer.RelationshipConnection( "R" + relationships.size(), Connector.SEED, rel, depth ) ) ;
	}

	/** The relationship recurses until no new object is found. */
	public void includeRecursively( Relationship rel ) { include( Integer.MAX_VALUE, rel ) ;}

	public EPMNavigatorSession getSession() { return session ;}
	public Collector getCollector() { return collector ;}

	public NavigationContextImpl execute( Collector collector, SeedSource seeds ) throws WTException
	{
		this.collector = collector ;
		NavigationContextImpl ctx = new NavigationContextImpl() ;
		for( RelationshipContainer.RelationshipConnection rc : relationships )
			new ExecutionContext( ctx, seeds, rc ).execute() ;
		return ctx ;
	}
}
