package wt.epm.navigator;

import java.util.Iterator;

/**
 * The rows one relationship produced, one column per selected item.
 */
public interface NavigationResult
{
	public enum FilterMode { ALL, NOT_FILTERED }

	public Iterator<Object[]> rowIterator() ;
	public void setName( String name ) ;
	public String getName() ;
}
