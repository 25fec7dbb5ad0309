/*
 * Combines up to three underlying relationships (build links, describe links and calculated links)
 * into one handler over parts and CAD documents. The relationship holds the chosen types and
 * per-type filters. Handler turns them into sub-handlers that share the configuration and common
 * filters, and runs each on the same seeds into one list. It then thins that list to the latest
 * document per version or per master when the other side is selected. Rows reach the caller only
 * after every sub-handler has run.
 */
package wt.epm.navigator.relationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.NavigatorUtils;
import wt.epm.navigator.Relationship;
import wt.epm.navigator.SeedSource;
import wt.epm.navigator.Selector;
import wt.epm.navigator.configuration.resultfilter.LatestPerMaster;
import wt.epm.navigator.configuration.resultfilter.LatestPerVersion;
import wt.epm.navigator.query.AbstractRelationshipHandler;
import wt.epm.navigator.query.RelationshipHandler;
import wt.epm.navigator.query.ResultCollector;
import wt.epm.structure.EPMDescribeLink;
import wt.part.WTPart;
import wt.util.WTException;

/**
 * From parts to the CAD documents associated with them: the documents building them (active, build
 * links), describing them (passive, describe links), and calculated associations. Per part, the
 * latest document per version (or per master) is kept.
 */
public class AssociatedCADDocs extends Relationship
{
	public enum Type
	{
		/**
		 * ACTIVE and PASSIVE map to no calculated link type; the two calculated types map onto
		 * CalculatedLinks types, which is how Handler tells them apart.
		 */
		ACTIVE( null ), PASSIVE( null ), CALCULATED_BUILD( CalculatedLinks.Type.BUILD ), CALCULATED_CONTENT( CalculatedLinks.Type.CONTENT ) ;

		private final CalculatedLinks.Type calculatedLinkType ;
		Type( CalculatedLinks.Type calculatedLinkType ) { this.calculatedLinkType = calculatedLinkType ;}
	}

	/**
	 * Defaults to the two link-based types; calculated associations are off unless setTypes asks
	 * for them.
	 */
	private Set<Type> types = EnumSet.of( Type.ACTIVE, Type.PASSIVE ) ;
	private Map<Type,List<Filter>> typeSpecificFilters = new EnumMap<Type,List<Filter>>( Type.class ) ;
	private boolean returnLatestPerVersion = true ;
	private boolean navigateViaModelItems = false ;

	public AssociatedCADDocs() { super( WTPart.class, EPMDocument.class ) ;}

	protected AssociatedCADDocs( AssociatedCADDocs other )
	{
		super( other ) ;
		types = EnumSet.copyOf( other.types ) ;
		// Each filter list is copied, so filterByType on the duplicate does not reach the
		// original; the Filter objects themselves are shared.
		for( Map.Entry<Type,List<Filter>> e : other.typeSpecificFilters.entrySet() ) typeSpecificFilters.put( e.getKey(), new ArrayList<Filter>( e.getValue() ) ) ;
		returnLatestPerVersion = other.returnLatestPerVersion ;
		navigateViaModelItems = other.navigateViaModelItems ;
	}

	@Override
	public AssociatedCADDocs duplicate() { return new AssociatedCADDocs( this ) ;}

	/**
	 * Replaces the whole set and collapses duplicates; calling it with no types throws
	 * IllegalArgumentException, since EnumSet.copyOf cannot take an empty collection that is not
	 * an EnumSet.
	 */
	public void setTypes( Type ...types ) { this.types = EnumSet.copyOf( Arrays.asList( types ) ) ;}
	public void setReturnLatestPerVersion( boolean returnLatestPerVersion ) { this.returnLatestPerVersion = returnLatestPerVersion ;}
	public void setNavigateViaModelItems( boolean navigateViaModelItems ) { this.navigateViaModelItems = navigateViaModelItems ;}

	public void filterByType( Type type, Filter ...filters )
	{
		// Adds to filters from earlier calls for the same type rather than replacing them.
		typeSpecificFilters.computeIfAbsent( type, t -> new ArrayList<Filter>() ).addAll( Arrays.asList( filters ) ) ;
	}

	private List<Filter> getFiltersByType( Type type )
	{
		List<Filter> f = typeSpecificFilters.get( type ) ;
		// A type with no filters gets a new empty list, so callers never see null.
		return f == null ? new ArrayList<Filter>() : f ;
	}

	@Override
	public RelationshipHandler constructHandler( Selector selector ) throws WTException { return new Handler( this, selector ) ;}

	@Override
	protected String optionsToString()
	{
		String s = super.optionsToString() ;
		return ( s.isEmpty() ? "" : s + ", " ) + "types=" + types + ", returnLatestPerVersion=" + returnLatestPerVersion + ", navigateViaModelItems=" + navigateViaModelItems ;
	}

	public static class Handler extends AbstractRelationshipHandler
	{
		private final List<RelationshipHandler> handlers = new ArrayList<RelationshipHandler>() ;

		public Handler( AssociatedCADDocs relationship, Selector selector ) throws WTException
		{
			super( relationship, selector ) ;
			// Build links from part to document; the model-item option is passed on only here.
			if( relationship.types.contains( Type.ACTIVE ) )
			{
				BuildLinks active = new BuildLinks( WTPart.class, EPMDocument.class ) ;
				active.setNavigateViaModelItems( relationship.navigateViaModelItems ) ;
				configure( active, relationship, Type.ACTIVE ) ;
				handlers.add( active.constructHandler( selector ) ) ;
			}
			if( relationship.types.contains( Type.PASSIVE ) )
			{
				// Describe links; this LinkRelationship constructor works out the seed's role from
				// the link's role classes.
				LinkRelationship passive = new LinkRelationship( WTPart.class, EPMDocument.class, EPMDescribeLink.class ) ;
				configure( passive, relationship, Type.PASSIVE ) ;
				handlers.add( passive.constructHandler( selector ) ) ;
			}
			// All calculated types share one CalculatedLinks handler, e.g. CALCULATED_BUILD and
			// CALCULATED_CONTENT give a single handler with both BUILD and CONTENT.
			EnumSet<CalculatedLinks.Type> calculated = EnumSet.noneOf( CalculatedLinks.Type.class ) ;
			for( Type t : relationship.types ) if( t.calculatedLinkType != null ) calculated.add( t.calculatedLinkType ) ;
			if( !calculated.isEmpty() )
			{
				CalculatedLinks links = new CalculatedLinks( WTPart.class, EPMDocument.class ) ;
				links.setTypes( calculated.toArray( new CalculatedLinks.Type[ 0 ] ) ) ;
				// Passed no type, so only the common filters land on the relationship as a whole;
				// each calculated type's own filters are attached next through
				// CalculatedLinks.filterByType.
				configure( links, relationship, null ) ;
				for( Type t : relationship.types ) if( t.calculatedLinkType != null ) links.filterByType( t.calculatedLinkType, relationship.getFiltersByType( t ).toArray( new Filter[ 0 ] ) ) ;
				handlers.add( links.constructHandler( selector ) ) ;
			}
		}

		private static void configure( Relationship r, AssociatedCADDocs from, Type type )
		{
			// Sub-relationships share this relationship's configuration object and common filters.
			r.setConfiguration( from.getConfiguration() ) ;
			r.filterBy( from.getFilters() ) ;
			if( type != null ) r.filterBy( from.getFiltersByType( type ) ) ;
		}

		public <T extends ResultCollector> T process( SeedSource seeds, T results ) throws WTException
		{
			List<Object[]> rows = new ArrayList<Object[]>() ;
			// Every sub-handler writes into the same list, in the order active, passive,
			// calculated, so a document reached through several links appears in several rows.
			for( RelationshipHandler h : handlers ) h.process( seeds, NavigatorUtils.asCollector( rows ) ) ;
			Selector s = getSelector() ;
			// The latest-document reduction runs only when the other side is selected; otherwise
			// all rows pass through as collected.
			if( s.isSelected( ClassAlias.OTHERSIDE ) )
			{
				int other = s.getIndexOf( ClassAlias.OTHERSIDE ), seed = s.searchFor( ClassAlias.SEED ) ;
				rows = ((AssociatedCADDocs) getRelationship()).returnLatestPerVersion
						? LatestPerVersion.filter( rows, other, seed ) : LatestPerMaster.filter( rows, other, seed ) ;
			}
			// Rows reach the caller's collector only after the reduction, not as the sub-handlers
			// produce them.
			for( Object[] row : rows ) results.addRow( row ) ;
			return results ;
		}
	}
}
