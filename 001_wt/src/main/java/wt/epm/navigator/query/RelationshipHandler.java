package wt.epm.navigator.query;

import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.util.WTException;

/**
 * Runs one relationship from seeds, writing its rows into a collector.
 */
public interface RelationshipHandler
{
	public Relationship getRelationship() ;
	public Selector getSelector() ;
	public <T extends ResultCollector> T process( SeedSource seedSource, T results ) throws WTException ;
}
