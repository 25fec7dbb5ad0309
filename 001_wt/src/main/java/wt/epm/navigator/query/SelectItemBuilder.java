/*
 * Gives each attribute a column position, reusing the position when the built column text is
 * already listed.
 */
package wt.epm.navigator.query;

import java.util.ArrayList;
import java.util.List;

import wt.epm.navigator.AttributeAlias;
import wt.util.WTException;

/**
 * Adds the raw columns of the select items to a query, each column once.
 */
public class SelectItemBuilder
{
	private final NavigatorQuery query ;
	private final List<String> columns = new ArrayList<String>() ;

	public SelectItemBuilder( NavigatorQuery query ) { this.query = query ;}

	public NavigatorQuery getNavigatorQuery() { return query ;}

	public int build( AttributeAlias attribute ) throws WTException
	{
		String column = attribute.build( query ) ;
		// A trailing ".null" is cut first, so "x.null" and "x" share one column: if "x" sits at
		// index 2, both return 2.
		if( column.endsWith( ".null" ) ) column = column.substring( 0, column.length() - 5 ) ;
		int index = columns.indexOf( column ) ;
		if( index < 0 ) { columns.add( column ) ; index = columns.size() - 1 ;}
		return index ;
	}

	List<String> getColumns() { return columns ;}
}
