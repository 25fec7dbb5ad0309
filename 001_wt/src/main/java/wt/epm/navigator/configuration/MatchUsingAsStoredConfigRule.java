/*
 * Keeps the rows whose other-side iteration belongs to the as-stored configuration of the model in
 * the same row. rows runs the query without its configuration and, when the model is not yet a
 * column, adds it as a key column to a copy of the selector that it installs on both queries. That
 * lets process look up the column on the context's query afterwards. matches decides each row,
 * reading members through an AsStored cache that lives for one process call, and an
 * UnresolvedMastersHandler passes the matches on and gathers their masters.
 */
package wt.epm.navigator.configuration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Selector;
import wt.epm.navigator.query.ConfigurationHandler;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.workspaces.EPMAsStoredConfig;
import wt.epm.workspaces.EPMAsStoredHelper;
import wt.epm.workspaces.EPMAsStoredMember;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTSet;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.baseline.Baselineable;

/**
 * Picks the other-side iterations that the CAD model (under the given alias) was stored with: its
 * as-stored configuration's members. With LATEST_MATCH_LATEST, a latest model matches the latest
 * iterations instead.
 */
public class MatchUsingAsStoredConfigRule extends StandardConfigRule
{
	public static final int AS_STORED_ONLY = 0 ;
	/**
	 * Any mode other than LATEST_MATCH_LATEST behaves as AS_STORED_ONLY.
	 */
	public static final int LATEST_MATCH_LATEST = 1 ;

	private final ClassAlias model ;
	private final int mode ;

	public MatchUsingAsStoredConfigRule( ClassAlias model, int mode ) { this.model = model ; this.mode = mode ;}

	protected MatchUsingAsStoredConfigRule( MatchUsingAsStoredConfigRule r ) { super( r ) ; model = r.model ; mode = r.mode ;}

	public MatchUsingAsStoredConfigRule duplicate() { return new MatchUsingAsStoredConfigRule( this ) ;}

	public WTSet process( ConfigurationHandler.ConfigurationContext ctx, ResultCollector collector ) throws WTException
	{
		UnresolvedMastersHandler uh = new UnresolvedMastersHandler( ctx, collector ) ;
		AsStored asStored = new AsStored() ;
		for( Object[] row : rows( ctx, this, model ) )
		{
			// The model column is searched for only after rows has run, and rows is what puts it
			// there.
			Object m = row[ ctx.getQuery().getSelector().searchFor( model ) ], o = row[ ctx.getIterationIndex() ] ;
			// Rows that lack either iteration are skipped.
			if( m instanceof Iterated && o instanceof Iterated && matches( (Iterated) m, (Iterated) o, asStored ) ) uh.addRow( row ) ;
		}
		return uh.getResolvedMasters() ;
	}

	boolean matches( Iterated model, Iterated other, AsStored asStored ) throws WTException
	{
		// Example: in LATEST_MATCH_LATEST mode a latest model matches any latest other side and
		// nothing else, while a model that is not latest falls back to its as-stored members.
		if( LATEST_MATCH_LATEST == mode && model.isLatestIteration() ) return other.isLatestIteration() ;
		// Members are held as object identifiers, so the test compares identifiers.
		return asStored.members( model ).contains( PersistenceHelper.getObjectIdentifier( other ) ) ;
	}

	/** The rows of the context's query with the model column added. */
	static List<Object[]> rows( ConfigurationHandler.ConfigurationContext ctx, AbstractConfigRule rule, ClassAlias model ) throws WTException
	{
		NavigatorQuery q = rule.unconfiguredQuery( ctx ) ;
		if( q.getSelector().searchFor( model ) < 0 )
		{
			Selector s = q.getSelector().duplicate() ;
			// A new key goes after the existing columns, so indexes already in use, such as the
			// iteration index, stay valid.
			s.registerKey( model ) ;
			q.setSelector( s ) ;
			ctx.getQuery().setSelector( s ) ;
		}
		return collectRows( q, ctx ) ;
	}

	/** The members of the models' as-stored configurations, read once per model. */
	static class AsStored
	{
		private final Map<Object,Set<Object>> byModel = new HashMap<Object,Set<Object>>() ;

		Set<Object> members( Iterated model ) throws WTException
		{
			// Keyed by object identifier, so each model's configuration is read at most once per
			// call.
			Object key = PersistenceHelper.getObjectIdentifier( model ) ;
			Set<Object> members = byModel.get( key ) ;
			if( members == null )
			{
				members = new HashSet<Object>() ;
				// A model that is not Baselineable or has no as-stored configuration gets an empty
				// set, which is also cached, so it matches nothing under as-stored matching.
				EPMAsStoredConfig config = model instanceof Baselineable ? EPMAsStoredHelper.getAsStoredConfig( (Baselineable) model ) : null ;
				if( config != null )
				{
					// The false flag returns the member links rather than the other side, so the
					// role B object is taken from each link.
					QueryResult qr = PersistenceHelper.manager.navigate( config, BinaryLink.ROLE_BOBJECT_ROLE, EPMAsStoredMember.class, false ) ;
					while( qr.hasMoreElements() ) members.add( PersistenceHelper.getObjectIdentifier( (Persistable) ((BinaryLink) qr.nextElement()).getRoleBObject() ) ) ;
				}
				byModel.put( key, members ) ;
			}
			return members ;
		}
	}

	@Override
	public String toString() { return getClass().getSimpleName() + "(" + model + ", mode=" + mode + ")" ;}
}
