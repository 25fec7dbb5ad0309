package wt.epm.navigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;

/**
 * The columns of the navigation rows: the selected items and the key columns that nested
 * relationships are seeded from, in the order they were added, so an index once given never
 * changes. A key whose object is already selected shares its column.
 */
public class Selector
{
	/** Objects already in memory that need not be read again. */
	public interface Cache
	{
		public boolean contains( ObjectIdentifier id ) ;
		public Persistable getObject( ObjectIdentifier id ) ;
	}

	/** SelectItems and, for keys of their own, ClassAliases. */
	private List<Object> columns = new ArrayList<Object>() ;
	private Map<ClassAlias,Integer> keys = new LinkedHashMap<ClassAlias,Integer>() ;
	private int markedSize = -1 ;
	private Cache cache ;

	public Selector() {}

	public Selector duplicate()
	{
		Selector s = new Selector() ;
		s.columns.addAll( columns ) ;
		s.keys.putAll( keys ) ;
		s.markedSize = markedSize ;
		s.cache = cache ;
		return s ;
	}

	public void select( SelectItem item ) throws EPMNavigatorException
	{
		if( item == null ) throw new EPMNavigatorException( "Select item is null" ) ;
		if( !columns.contains( item ) ) columns.add( item ) ;
	}

	/** The selected items, in column order. */
	public List<SelectItem> getItems()
	{
		List<SelectItem> items = new ArrayList<SelectItem>() ;
		for( Object c : columns ) if( c instanceof SelectItem ) items.add( (SelectItem) c ) ;
		return items ;
	}

	/** The column of a selected item, or -1. */
	public int indexOf( SelectItem item ) { return columns.indexOf( item ) ;}

	public boolean isSelected( SelectItem item ) { return columns.contains( item ) ;}
	public boolean isSelected( ClassAlias alias ) { return searchFor( alias ) >= 0 ;}

	/** Remembers the number of columns the caller asked for. */
	public void markSize() { markedSize = columns.size() ;}
	public int size() { return columns.size() ;}

	public void setCache( Cache cache ) { this.cache = cache ;}

	public int registerKey( ClassAlias key )
	{
		Integer index = keys.get( key ) ;
		if( index == null )
		{
			index = columns.indexOf( SelectItems.selectObject( key ) ) ;
			if( index < 0 ) { columns.add( key ) ; index = columns.size() - 1 ;}
			keys.put( key, index ) ;
		}
		return index ;
	}

	public Map<ClassAlias,Integer> getKeys() { return keys ;}

	/** Whether the column holds a key of its own rather than a selected item. */
	public boolean isKeyColumn( int index ) { return columns.get( index ) instanceof ClassAlias ;}

	public int getKeyIndex( ClassAlias key ) { Integer i = keys.get( key ) ; return i == null ? -1 : i ;}

	/** The column holding the alias's object, or -1. */
	public int searchFor( ClassAlias alias )
	{
		int index = columns.indexOf( SelectItems.selectObject( alias ) ) ;
		return index >= 0 ? index : getKeyIndex( alias ) ;
	}

	public int getIndexOf( ClassAlias alias ) { return searchFor( alias ) ;}

	@Override
	public String toString() { return columns.toString() ;}
}
