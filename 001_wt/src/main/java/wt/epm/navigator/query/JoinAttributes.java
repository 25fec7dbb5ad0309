package wt.epm.navigator.query;

/**
 * Join attributes beyond the standard ones.
 */
public class JoinAttributes
{
	/** A reference attribute of the class, e.g. asStoredConfigReference. */
	public static class Reference extends JoinAttribute
	{
		public Reference( String name ) { super( name ) ;}
	}
}
