/*
 * Groups graph edges and path segments into one navigation unit per distinct parent and child
 * pair. Edges enter only when the mode is ALL or the edge is not filtered. Every path segment adds
 * its edge whatever the mode, so a filtered edge on a path still gets a unit. Linked maps and sets
 * keep first-seen order.
 */
package wt.epm.navigator.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.NavigationResult;
import wt.util.WTException;

/**
 * Groups new edges and path segments into navigation units, one per parent and child node.
 */
class NavigationUnitBuilder
{
	static List<EPMNavigationUnit> build( NavigationResult.FilterMode mode, Set<ResultGraph.Edge> edges, Set<ResultGraph.PathSegment> paths ) throws WTException
	{
		// Each key is a two-element list of parent and then child, so (p, c) and (c, p) are
		// separate units.
		Map<List<ResultGraph.Node>,Set<ResultGraph.Edge>> edgesByEnds = new LinkedHashMap<List<ResultGraph.Node>,Set<ResultGraph.Edge>>() ;
		Map<List<ResultGraph.Node>,Set<ResultGraph.PathSegment>> pathsByEnds = new LinkedHashMap<List<ResultGraph.Node>,Set<ResultGraph.PathSegment>>() ;
		for( ResultGraph.Edge e : edges )
			if( NavigationResult.FilterMode.ALL == mode || !e.isFiltered() )
				edgesByEnds.computeIfAbsent( List.of( e.getParent(), e.getChild() ), k -> new LinkedHashSet<ResultGraph.Edge>() ).add( e ) ;
		for( ResultGraph.PathSegment ps : paths )
		{
			ResultGraph.Edge e = ps.getEdge() ;
			List<ResultGraph.Node> ends = List.of( e.getParent(), e.getChild() ) ;
			edgesByEnds.computeIfAbsent( ends, k -> new LinkedHashSet<ResultGraph.Edge>() ).add( e ) ;
			pathsByEnds.computeIfAbsent( ends, k -> new LinkedHashSet<ResultGraph.PathSegment>() ).add( ps ) ;
		}
		List<EPMNavigationUnit> units = new ArrayList<EPMNavigationUnit>() ;
		for( Map.Entry<List<ResultGraph.Node>,Set<ResultGraph.Edge>> entry : edgesByEnds.entrySet() )
			units.add( new EPMNavigationUnit( entry.getKey().get( 0 ), entry.getKey().get( 1 ), entry.getValue(), pathsByEnds.get( entry.getKey() ) ) ) ;
		return units ;
	}
}
