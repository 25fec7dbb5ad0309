package wt.epm.navigator.relationship;

import java.util.List;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.ExecutionContext;
import wt.epm.navigator.NavigationOption;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.FromClass;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.introspection.LinkInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

/**
 * Navigates the links of one link class from the seeds to the objects at the links' other role.
 * The seed plays the role whose class it is, per the link's role classes, unless a role is given. When the link holds masters, the other side is
 * each master's iterations, and the configuration picks among them.
 */
public class LinkRelationship extends Relationship
{
	/** The role the seed plays on the link. */
	public enum Role { A, B }

	private final Role role ;
	private final Class<? extends BinaryLink> linkClass ;

	public LinkRelationship( Class<? extends Persistable> seedClass, Class<? extends Persistable> otherSideClass, Class<? extends BinaryLink> linkClass )
	{
		this( seedClass, otherSideClass, seedRole( seedClass, linkClass ), linkClass ) ;
	}

	/** Role B when the seed is of the link's role B class and not of its role A class, else A. */
	private static Role seedRole( Class<?> seedClass, Class<? extends BinaryLink> linkClass )
	{
		try
		{
			LinkInfo info = WTIntrospector.getLinkInfo( linkClass ) ;
			Class<?> a = info.getRoleA().getValidClass(), b = info.getRoleB().getValidClass() ;
			return b != null && b.isAssignableFrom( seedClass ) && ( a == null || !a.isAssignableFrom( seedClass ) ) ? Role.B : Role.A ;
		}
		catch( WTIntrospectionException e ) { return Role.A ;}
	}

	public LinkRelationship( Class<? extends Persistable> seedClass, Class<?> otherSideClass, Role role, Class<? extends BinaryLink> linkClass )
	{
		super( seedClass, (Class<? extends Persistable>) otherSideClass ) ;
		this.role = role ;
		this.linkClass = linkClass ;
	}

	protected LinkRelationship( LinkRelationship other )
	{
		super( other ) ;
		role = other.role ;
		linkClass = other.linkClass ;
	}

	@Override
	public LinkRelationship duplicate() { return new LinkRelationship( this ) ;}

	public Role getRole() { return role ;}
	public Class<? extends BinaryLink> getLinkClass() { return linkClass ;}

	@Override
	public boolean isSupported( NavigationOption option ) { return NavigationOption.PATHS == option && role == Role.A ;}

	@Override
	public RelationshipHandler constructHandler( Selector selector ) throws WTException { return new Handler( this, selector ) ;}

	/** The rows of the relationship from the context's seeds. */
	@Override
	@SuppressWarnings( "unchecked" )
	public List<Object[]> process( ExecutionContext context ) throws WTException
	{
		return (List<Object[]>) super.process( context ) ;
	}

	@Override
	protected String optionsToString()
	{
		String s = super.optionsToString() ;
		return ( s.isEmpty() ? "" : s + ", " ) + "link=" + linkClass.getSimpleName() + ", role=" + role ;
	}

	public static class Handler extends AbstractRelationshipHandler
	{
		public Handler( LinkRelationship relationship, Selector selector ) { super( relationship, selector ) ;}

		public <T extends ResultCollector> T process( SeedSource seedSource, T results ) throws WTException
		{
			LinkRelationship r = (LinkRelationship) getRelationship() ;
			NavigatorQuery query = new NavigatorQuery() ;
			FromClass seed = query.newFromClass( ClassAlias.SEED, r.getSeedClass(), FromClass.Type.REQUIRED ) ;
			FromClass link = query.newFromClass( ClassAlias.LINK, r.getLinkClass(), FromClass.Type.REQUIRED ) ;
			FromClass other = query.newFromClass( ClassAlias.OTHERSIDE, r.getOtherSideClass(), FromClass.Type.REQUIRED ) ;
			if( Role.A == r.getRole() ) query.join( seed, link, other ) ;
			else query.join( other, link, seed ) ;
			query.addFilters( r.getFilters() ) ;
			query.setSelector( getSelector() ) ;
			query.setConfiguration( r.getConfiguration() ) ;
			query.execute( seedSource, results ) ;
			return results ;
		}
	}
}
