package wt.epm.navigator.query;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wt.epm.query.StringQueryBuilder;

/**
 * Builds the text of a navigator query; values go in as named parameters. Conditions written with
 * the database's column paths (reference keys, boolean literals) are put in the paths of the
 * stand-in's query language, which reads objects.
 */
public class QueryBuilder extends StringQueryBuilder
{
	private static final String[][] PATHS = {
		{ ".modelItemMasterReference.key.id = 0", ".modelItemMasterReference IS NULL" },
		{ ".modelItemMasterReference.key.id", ".modelItemMasterReference" },
		{ ".roleAObjectRef.key.branchId", ".roleAObject.branchIdentifier" },
		{ ".roleBObjectRef.key.branchId", ".roleBObject.branchIdentifier" },
		{ ".roleAObjectRef.key.id", ".aid" },
		{ ".roleBObjectRef.key.id", ".bid" },
		{ ".masterReference.key.id", ".mid" },
		{ ".thePersistInfo.theObjectIdentifier.id", ".id" } } ;

	private static final Pattern BOOLEAN = Pattern.compile( "\\b(true|false)\\b" ) ;

	/** Binds the value to a new parameter and returns its name. */
	public String addParameter( Object value )
	{
		String name = generateParamaterName() ;
		addParameterValue( name, value ) ;
		return name ;
	}

	@Override
	public void addCondition( String condition )
	{
		for( String[] path : PATHS ) condition = condition.replace( path[ 0 ], path[ 1 ] ) ;
		Matcher m = BOOLEAN.matcher( condition ) ;
		StringBuffer out = new StringBuffer() ;
		while( m.find() ) m.appendReplacement( out, ":" + addParameter( Boolean.valueOf( m.group( 1 ) ) ) ) ;
		m.appendTail( out ) ;
		super.addCondition( out.toString() ) ;
	}
}
