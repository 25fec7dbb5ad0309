/*
 * Keeps every row in arrival order with no duplicate check and hands them back through getRows or
 * rowIterator.
 */
package wt.epm.navigator.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.epm.navigator.NavigationResult;
import wt.epm.navigator.Selector;

/**
 * The rows of one relationship kept in memory.
 */
public class ResultSet implements NavigationResult, ResultCollector
{
	private String name ;
	private final Selector selector ;
	private final List<Object[]> rows = new ArrayList<Object[]>() ;

	public ResultSet( String name, Selector selector ) { this.name = name ; this.selector = selector ;}

	public void addRow( Object[] row ) { rows.add( row ) ;}
	/**
	 * Returns the live list, not a copy, so changes through it also show in rowIterator.
	 */
	public List<Object[]> getRows() { return rows ;}
	public Selector getSelector() { return selector ;}
	public Iterator<Object[]> rowIterator() { return rows.iterator() ;}
	public void setName( String name ) { this.name = name ;}
	public String getName() { return name ;}
}
