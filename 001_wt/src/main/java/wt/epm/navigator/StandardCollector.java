package wt.epm.navigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.epm.navigator.query.EPMNavigationUnit;
import wt.epm.navigator.query.ResultGraph;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

/**
 * Collects the rows of a navigation, one column per collect item, and hands them out as rows, as
 * a collection or keyed by the first column.
 */
public class StandardCollector implements Collector
{
	private final Selector selector ;
	private final List<NavigationResult> results = new ArrayList<NavigationResult>() ;
	private EPMNavigator.NavigationContextImpl context ;

	public StandardCollector( CollectItem ...items ) throws EPMNavigatorException { selector = CollectItem.toSelector( items ) ;}

	public Selector getSelector() { return selector ;}

	public void addResult( NavigationResult result ) { results.add( result ) ;}

	public void setContext( EPMNavigator.NavigationContextImpl context ) { this.context = context ;}

	/** The navigation units of the traced results. */
	public List<EPMNavigationUnit> getNavigationUnits() throws WTException
	{
		List<EPMNavigationUnit> units = new ArrayList<EPMNavigationUnit>() ;
		for( NavigationResult result : results )
			if( result instanceof ResultGraph ) units.addAll( ((ResultGraph) result).getNavigationUnits() ) ;
		return units ;
	}

	/** Every row, cut to the collected columns. */
	public List<Object[]> getRawResults()
	{
		int width = selector.size() ;
		List<Object[]> rows = new ArrayList<Object[]>() ;
		for( NavigationResult result : results )
			for( Iterator<Object[]> i = result.rowIterator() ; i.hasNext() ; )
			{
				Object[] row = i.next() ;
				if( width == 0 || row.length <= width ) rows.add( row ) ;
				else { Object[] cut = new Object[ width ] ; System.arraycopy( row, 0, cut, 0, width ) ; rows.add( cut ) ;}
			}
		return rows ;
	}

	/** The only collected column, or every column after the first (the seed's). */
	public <T extends WTCollection> T getResults( T collection ) throws WTException
	{
		for( Object[] row : getRawResults() )
			for( int c = row.length == 1 ? 0 : 1 ; c < row.length ; c++ ) if( row[ c ] != null ) collection.add( row[ c ] ) ;
		return collection ;
	}

	/** The second column's values by the first column's. */
	public <T extends WTKeyedMap> T getResults( T map ) throws WTException
	{
		for( Object[] row : getRawResults() )
		{
			if( row.length < 2 || row[ 0 ] == null ) continue ;
			WTCollection values = (WTCollection) map.get( row[ 0 ] ) ;
			if( values == null ) map.put( row[ 0 ], values = new WTHashSet() ) ;
			if( row[ 1 ] != null ) values.add( row[ 1 ] ) ;
		}
		return map ;
	}
}
