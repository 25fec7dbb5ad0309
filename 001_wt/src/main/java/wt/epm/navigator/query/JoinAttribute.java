package wt.epm.navigator.query;

/**
 * The attribute of a query class two classes are joined on, written as a path of the stand-in
 * query language.
 */
public class JoinAttribute
{
	public static final JoinAttribute OBJECT = new JoinAttribute( "id" ) ;
	public static final JoinAttribute MASTER_REF = new JoinAttribute( "mid" ) ;
	public static final JoinAttribute VERSION = new JoinAttribute( "branchIdentifier" ) ;
	public static final JoinAttribute BRANCH = new JoinAttribute( "branchIdentifier" ) ;
	public static final JoinAttribute PREDECESSOR = new JoinAttribute( "predecessor" ) ;
	public static final JoinAttribute ROLE_A = new JoinAttribute( "aid" ) ;
	public static final JoinAttribute ROLE_B = new JoinAttribute( "bid" ) ;

	private final String path ;

	protected JoinAttribute( String path ) { this.path = path ;}

	public String getPath() { return path ;}

	@Override
	public String toString() { return path ;}
}
