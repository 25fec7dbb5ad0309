package wt.epm.navigator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wt.util.WTException;

/**
 * The relationships included in (or joined to) another one, each with the connector that seeds it.
 */
public class RelationshipContainer
{
	/** One relationship to run, how it is seeded, and how deep it recurses. */
	public static class RelationshipConnection
	{
		private final String id ;
		private final Connector connector ;
		private final Relationship relationship ;
		private final int recursionDepth ;

		public RelationshipConnection( String id, Connector connector, Relationship relationship, int recursionDepth )
		{
			this.id = id ; this.connector = connector ; this.relationship = relationship ; this.recursionDepth = recursionDepth ;
		}

		public String getId() { return id ;}
		public Connector getConnector() { return connector ;}
		public Relationship getRelationship() { return relationship ;}
		public boolean isRecursion() { return recursionDepth > 1 ;}
		public int getRecursionDepth() { return recursionDepth ;}

		/** The columns of the navigation: those the collector asks for. */
		public Selector getSelector( ExecutionContext ctx ) throws WTException
		{
			Collector c = ctx.getCollector() ;
			return c instanceof StandardCollector ? ((StandardCollector) c).getSelector() : null ;
		}
	}

	private final List<RelationshipConnection> relationships = new ArrayList<RelationshipConnection>() ;

	public void add( RelationshipConnection rc ) { relationships.add( rc ) ;}

	public List<RelationshipConnection> getRelationships() { return relationships ;}

	/** The aliases whose values seed the contained relationships. */
	public Set<ClassAlias> getKeys()
	{
		Set<ClassAlias> keys = new LinkedHashSet<ClassAlias>() ;
		for( RelationshipConnection rc : relationships ) keys.addAll( rc.getConnector().getKeys() ) ;
		return keys ;
	}
}
