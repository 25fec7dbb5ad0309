/*
 * Turns the rows a relationship writes into a graph and hands back only what the filters keep. The
 * constructor makes a node per root and finds the seed, other-side and link columns in the
 * selector. Each added row then becomes an edge from an already known seed node to a node made or
 * reused for the other side. One map holds nodes, edges that carry a link, and path segments, and
 * later rows and occurrence paths find what earlier calls created through it. Filters change
 * element statuses in place, and rowIterator and getNavigationUnits read those statuses when they
 * are called.
 */
package wt.epm.navigator.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.NavigationResult;
import wt.epm.navigator.SelectItem;
import wt.epm.navigator.Selector;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.log.EPMLogHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.filter.FilteredStatus;
import wt.navigation.FilteredStatusDetails;
import wt.navigation.NavigationTag;
import wt.util.WTException;

/**
 * The structure a trace found: a node per object, an edge per row (seed to other side, with the
 * link when selected), and, when paths are traced, a path segment per occurrence path. Filters set
 * the filtered status of the elements; the rows of the graph are those of the retained edges.
 */
public class ResultGraph implements NavigationResult, ResultCollector
{
	/** A node, edge or path segment, with its filtered status and tags. */
	public abstract static class Element
	{
		/**
		 * Every element starts unfiltered, so an element no filter touches is both retained and
		 * traversed.
		 */
		private FilteredStatus status = FilteredStatus.NOT_FILTERED ;
		/**
		 * Null until setFilteredStatus is first called.
		 */
		private FilteredStatusDetails details ;
		/**
		 * Insertion-ordered, so getTags and tagsToString list tags in the order they were added;
		 * adding a tag already present returns false and changes nothing.
		 */
		private Set<NavigationTag> tags = new LinkedHashSet<NavigationTag>() ;

		public abstract ResultGraph getGraph() ;
		public abstract Object getUnderlyingObject() ;
		public abstract Set<? extends Element> getChildren( EPMNavigationUnit unit ) ;
		public abstract Set<? extends Element> getParents( EPMNavigationUnit unit ) ;

		public boolean hasUnderlyingObject() { return getUnderlyingObject() != null ;}
		public String getDescription() { return EPMLogHelper.toString( getUnderlyingObject() ) ;}

		public FilteredStatus getFilteredStatus() { return status ;}
		public FilteredStatusDetails getFilteredStatusDetails() { return details ;}
		/**
		 * Reports only whether the status changed; the details are replaced on every call, even
		 * when the status stays the same.
		 */
		public boolean setFilteredStatus( FilteredStatus status, FilteredStatusDetails details )
		{
			boolean changed = this.status != status ;
			this.status = status ;
			this.details = details ;
			return changed ;
		}
		/**
		 * The statuses named here split three ways: FILTERED and FILTERED_RETAIN_TRAVERSE count as
		 * filtered, NOT_FILTERED and NOT_FILTERED_NO_TRAVERSE as retained, and NOT_FILTERED and
		 * FILTERED_RETAIN_TRAVERSE as traversed.
		 */
		public boolean isFiltered() { FilteredStatus s = getFilteredStatus() ; return FilteredStatus.FILTERED == s || FilteredStatus.FILTERED_RETAIN_TRAVERSE == s ;}
		public boolean retain() { FilteredStatus s = getFilteredStatus() ; return FilteredStatus.NOT_FILTERED == s || FilteredStatus.NOT_FILTERED_NO_TRAVERSE == s ;}
		public boolean traverse() { FilteredStatus s = getFilteredStatus() ; return FilteredStatus.NOT_FILTERED == s || FilteredStatus.FILTERED_RETAIN_TRAVERSE == s ;}
		/**
		 * Compares by the declaration order of FilteredStatus: an update is allowed while the
		 * current status is not declared after minStatus.
		 */
		public boolean isUpdateAllowed( FilteredStatus minStatus ) { return getFilteredStatus().compareTo( minStatus ) <= 0 ;}
		public boolean isMarkedAsRetain() { return retain() ;}
		public boolean isMarkedAsTraverse() { return traverse() ;}
		public boolean isMarkedAsFiltered() { return isFiltered() ;}

		public boolean hasTags() { return !tags.isEmpty() ;}
		/**
		 * A read-only view; tags change only through addTag and removeTag.
		 */
		public Set<NavigationTag> getTags() { return Collections.unmodifiableSet( tags ) ;}
		public boolean addTag( NavigationTag tag ) { return tags.add( tag ) ;}
		public boolean removeTag( NavigationTag tag ) { return tags.remove( tag ) ;}
		/**
		 * Gives an empty string, not the prefix alone, when there are no tags.
		 */
		public String tagsToString( String prefix ) { return tags.isEmpty() ? "" : prefix + tags ;}

		@Override
		public String toString() { return getClass().getSimpleName() + ": " + getDescription() ;}
	}

	/** An object of the structure. */
	public class Node extends Element
	{
		private final Persistable object ;
		/**
		 * Filled by createEdge, which adds each new edge to the parent's childEdges and the
		 * child's parentEdges together.
		 */
		private final Set<Edge> childEdges = new LinkedHashSet<Edge>() ;
		private final Set<Edge> parentEdges = new LinkedHashSet<Edge>() ;
		/**
		 * False until ResultGraph.markAsExpanded is given this node.
		 */
		private boolean expanded ;

		Node( Persistable object ) { this.object = object ;}

		public ResultGraph getGraph() { return ResultGraph.this ;}
		public Persistable getUnderlyingObject() { return object ;}
		public boolean isExpanded() { return expanded ;}
		public Set<Edge> getChildEdges() { return Collections.unmodifiableSet( childEdges ) ;}
		/**
		 * Counts every child edge, filtered or not.
		 */
		public boolean hasChildren() { return !childEdges.isEmpty() ;}
		public Set<? extends Element> getChildren( EPMNavigationUnit unit ) { return within( childEdges, unit ) ;}
		public Set<? extends Element> getParents( EPMNavigationUnit unit ) { return within( parentEdges, unit ) ;}
	}

	/** A row: from a parent node to a child node, through a link when one was selected. */
	public class Edge extends Element
	{
		private final Node parent ;
		private final Node child ;
		private final Persistable link ;
		private final Object[] row ;
		/**
		 * The segments ending at this edge, hidden ones included; both createPathSegment methods
		 * add to it.
		 */
		private final Set<PathSegment> paths = new LinkedHashSet<PathSegment>() ;

		Edge( Node parent, Node child, Persistable link, Object[] row ) { this.parent = parent ; this.child = child ; this.link = link ; this.row = row ;}

		public ResultGraph getGraph() { return ResultGraph.this ;}
		public Persistable getUnderlyingObject() { return link ;}
		public Node getParent() { return parent ;}
		public Node getChild() { return child ;}
		/** Occurrence paths run through member links only. */
		public boolean supportsPaths() { return link instanceof EPMMemberLink ;}
		/**
		 * An edge is traversed only when it and its child node both are; PathSegment.traverse
		 * builds on this, so a segment needs itself, its edge and the edge's child node all
		 * traversable.
		 */
		@Override
		public boolean traverse() { return super.traverse() && child.traverse() ;}
		/**
		 * Without a link the edge is described by its endpoints, e.g. "A -> B" from the two node
		 * descriptions.
		 */
		@Override
		public String getDescription() { return link != null ? EPMLogHelper.toString( link ) : parent.getDescription() + " -> " + child.getDescription() ;}
		/**
		 * Within the unit, a step down from an edge gives its path segments first and then its
		 * child node.
		 */
		public Set<? extends Element> getChildren( EPMNavigationUnit unit )
		{
			Set<Element> out = new LinkedHashSet<Element>( within( paths, unit ) ) ;
			if( unit.getElements().contains( child ) ) out.add( child ) ;
			return out ;
		}
		public Set<? extends Element> getParents( EPMNavigationUnit unit ) { return within( Collections.singleton( parent ), unit ) ;}
	}

	/** An occurrence path ending with an edge's member link. */
	public class PathSegment extends Element implements Tracer.PathMember
	{
		private final EPMPathToOccurrence path ;
		private final Edge edge ;
		/**
		 * createPathSegment links a segment into its parent's children but does not set this
		 * field; only setParent does.
		 */
		private PathSegment parent ;
		private final Set<PathSegment> children = new LinkedHashSet<PathSegment>() ;
		private boolean expanded ;

		PathSegment( EPMPathToOccurrence path, Edge edge ) { this.path = path ; this.edge = edge ;}

		public ResultGraph getGraph() { return ResultGraph.this ;}
		public EPMPathToOccurrence getUnderlyingObject() { return path ;}
		public Edge getEdge() { return edge ;}
		public Node getChildNode() { return edge.getChild() ;}
		public boolean isExpanded() { return expanded ;}
		public void markAsExpanded() { expanded = true ;}
		/** A segment with no occurrence path of its own, e.g. from an ESR to the assembly it represents. */
		public boolean isHidden() { return path == null ;}
		public PathSegment getParent() { return parent ;}
		public void setParent( PathSegment parent ) { this.parent = parent ;}
		@Override
		public boolean traverse() { return super.traverse() && edge.traverse() ;}
		/**
		 * Within the unit, a segment leads down to the edge's child node and up to its edge, not
		 * to other segments.
		 */
		public Set<? extends Element> getChildren( EPMNavigationUnit unit ) { return within( Collections.singleton( edge.getChild() ), unit ) ;}
		public Set<? extends Element> getParents( EPMNavigationUnit unit ) { return within( Collections.singleton( edge ), unit ) ;}

		/** The segments continuing the given ones. */
		public static Set<PathSegment> getChildren( Set<PathSegment> level )
		{
			// One level down the path tree: the children of every given segment, in order, with a
			// segment reached twice kept once.
			Set<PathSegment> out = new LinkedHashSet<PathSegment>() ;
			for( PathSegment ps : level ) out.addAll( ps.children ) ;
			return out ;
		}

		/**
		 * Groups segments by their edge, keeping edges in the order their first segment appears.
		 */
		public static Map<Edge,Set<PathSegment>> sortByEdge( Set<PathSegment> segments )
		{
			Map<Edge,Set<PathSegment>> out = new LinkedHashMap<Edge,Set<PathSegment>>() ;
			for( PathSegment ps : segments ) out.computeIfAbsent( ps.edge, e -> new LinkedHashSet<PathSegment>() ).add( ps ) ;
			return out ;
		}
	}

	private final Selector selector ;
	/**
	 * Nodes are keyed by key(), edges with a link by the link's key, path segments by the path
	 * object itself; an edge from a row without a link is never held here.
	 */
	private final Map<Object,Element> elements = new HashMap<Object,Element>() ;
	private final List<Edge> edges = new ArrayList<Edge>() ;
	/**
	 * Segments whose parent path was not found in elements when they were created.
	 */
	private final Set<PathSegment> topLevelPaths = new LinkedHashSet<PathSegment>() ;
	/**
	 * Column positions in each row; linkIndex is negative when no link is selected, and then every
	 * edge carries a null link.
	 */
	private final int seedIndex ;
	private final int otherSideIndex ;
	private final int linkIndex ;
	private String name ;

	public ResultGraph( WTCollection roots, Selector selector ) throws WTException
	{
		this.selector = selector ;
		// Roots become nodes first, so rows seeded by them can be added straight away.
		for( Iterator<?> i = roots.persistableIterator() ; i.hasNext() ; ) node( (Persistable) i.next() ) ;
		int seed = selector.searchFor( ClassAlias.SEED ) ;
		// Falls back to the SEED_ID column when the seed itself is not selected; a value there
		// that is neither a Persistable nor a reference is looked up unchanged through key().
		seedIndex = seed >= 0 ? seed : selector.indexOf( SelectItem.SEED_ID ) ;
		otherSideIndex = selector.searchFor( ClassAlias.OTHERSIDE ) ;
		linkIndex = selector.searchFor( ClassAlias.LINK ) ;
		if( seedIndex < 0 || otherSideIndex < 0 ) throw new WTException( "A result graph needs the seed and the other side selected: " + selector ) ;
	}

	/**
	 * Persistables map to their object identifier and references to their key; anything else is
	 * its own key.
	 */
	private static Object key( Object o )
	{
		if( o instanceof Persistable ) return PersistenceHelper.getObjectIdentifier( (Persistable) o ) ;
		if( o instanceof WTReference ) return ((WTReference) o).getKey() ;
		return o ;
	}

	/**
	 * Keeps candidate order and drops candidates not among the unit's elements.
	 */
	private static <T extends Element> Set<Element> within( Set<T> candidates, EPMNavigationUnit unit )
	{
		Set<Element> out = new LinkedHashSet<Element>() ;
		for( T e : candidates ) if( unit.getElements().contains( e ) ) out.add( e ) ;
		return out ;
	}

	/**
	 * Get-or-create: the first object seen for a key makes the node and later ones get the same
	 * node. The cast assumes the key does not already belong to an edge or segment.
	 */
	private Node node( Persistable object )
	{
		Object k = key( object ) ;
		Element e = elements.get( k ) ;
		if( e == null ) elements.put( k, e = new Node( object ) ) ;
		return (Node) e ;
	}

	public Selector getSelector() { return selector ;}

	/**
	 * Null input gives null without a lookup.
	 */
	public Element getElement( Object object ) { return object == null ? null : elements.get( key( object ) ) ;}

	public <T extends Element> Set<T> getElements( WTCollection objects, Class<T> type ) throws WTException
	{
		Set<T> out = new LinkedHashSet<T>() ;
		for( Iterator<?> i = objects.persistableIterator() ; i.hasNext() ; )
		{
			Element e = getElement( i.next() ) ;
			// Objects with no element, or one of another type, are skipped, since isInstance is
			// false for null.
			if( type.isInstance( e ) ) out.add( type.cast( e ) ) ;
		}
		return out ;
	}

	/** The edge of a row; a row met again gives the same edge. */
	public Edge createEdge( Object[] row ) throws WTException
	{
		// The seed must already be a node, as a root or as the other side of an earlier row, so
		// rows must arrive parent before child; otherwise the row is refused.
		Element parent = getElement( row[ seedIndex ] ) ;
		if( !( parent instanceof Node ) ) throw new WTException( "Row of an unknown seed: " + row[ seedIndex ] ) ;
		// The other-side value is cast to Persistable without a check.
		Node child = node( (Persistable) row[ otherSideIndex ] ) ;
		Persistable link = linkIndex >= 0 ? (Persistable) row[ linkIndex ] : null ;
		// A row matching an existing child edge's child and link (two null links count as a match)
		// returns that edge, and its row is not stored again; the scan is linear in the parent's
		// child edges.
		for( Edge e : ((Node) parent).childEdges )
			if( e.child == child && ( link == null ? e.link == null : link.equals( e.link ) ) ) return e ;
		Edge edge = new Edge( (Node) parent, child, link, row ) ;
		((Node) parent).childEdges.add( edge ) ;
		child.parentEdges.add( edge ) ;
		// Registering under the link's key is what lets createPathSegment find this edge from a
		// path's member link id.
		if( link != null ) elements.put( key( link ), edge ) ;
		// Keeps creation order, which rowIterator and getNavigationUnits follow.
		edges.add( edge ) ;
		return edge ;
	}

	public void addRow( Object[] row ) throws WTException { createEdge( row ) ;}

	public PathSegment createPathSegment( EPMPathToOccurrence path ) throws WTException
	{
		// Only PathOccurrence paths are accepted; any other EPMPathToOccurrence fails the cast.
		PathOccurrence po = (PathOccurrence) path ;
		// The edge must already exist under its link's key, so rows carrying member links must be
		// added before their paths.
		Element edge = elements.get( po.getMemberLinkId() ) ;
		if( !( edge instanceof Edge ) ) throw new WTException( "No edge for the path " + path ) ;
		PathSegment segment = new PathSegment( path, (Edge) edge ) ;
		((Edge) edge).paths.add( segment ) ;
		// Each call makes a new segment; a path met again replaces the map entry while the earlier
		// segment stays on its edge.
		elements.put( path, segment ) ;
		// A parent path not created yet leaves the segment top level, so parents are linked only
		// when created first.
		Element parent = po.getParent() == null ? null : elements.get( po.getParent() ) ;
		if( parent instanceof PathSegment ) ((PathSegment) parent).children.add( segment ) ;
		else topLevelPaths.add( segment ) ;
		return segment ;
	}

	/** A hidden segment along the edge, starting a path of its own. */
	public PathSegment createPathSegment( EPMPathToOccurrence parent, Edge edge )
	{
		// Hidden segments go into neither elements nor topLevelPaths and have no parent until
		// setParent; getNavigationUnits skips them.
		PathSegment segment = new PathSegment( null, edge ) ;
		edge.paths.add( segment ) ;
		return segment ;
	}

	public void markAsExpanded( Set<Node> nodes ) { for( Node n : nodes ) n.expanded = true ;}

	public Set<PathSegment> getTopLevelPaths() { return Collections.unmodifiableSet( topLevelPaths ) ;}

	/** The rows of the edges kept by the filters. */
	public Iterator<Object[]> rowIterator()
	{
		// Copies kept rows into a new list first, so later status changes do not alter an iterator
		// already handed out. An edge counts as kept when it and its child are retained; the
		// parent node's status is not checked.
		List<Object[]> rows = new ArrayList<Object[]>() ;
		for( Edge e : edges ) if( e.retain() && e.child.retain() ) rows.add( e.row ) ;
		return rows.iterator() ;
	}

	/** The units (parent, child, their edges and paths) of the edges kept by the filters. */
	public List<EPMNavigationUnit> getNavigationUnits() throws WTException
	{
		Set<Edge> kept = new LinkedHashSet<Edge>() ;
		Set<PathSegment> paths = new LinkedHashSet<PathSegment>() ;
		for( Edge e : edges )
			if( e.retain() && e.child.retain() )
			{
				kept.add( e ) ;
				// Hidden segments never reach the units, even on a kept edge.
				for( PathSegment ps : e.paths ) if( !ps.isHidden() ) paths.add( ps ) ;
			}
		return NavigationUnitBuilder.build( NavigationResult.FilterMode.ALL, kept, paths ) ;
	}

	public void setName( String name ) { this.name = name ;}
	public String getName() { return name ;}
}
