package wt.epm.navigator.query;

import wt.epm.query.StringQueryBuilder;

/**
 * Builds the text of a navigator query; values go in as named parameters.
 */
public class QueryBuilder extends StringQueryBuilder
{
	/** Binds the value to a new parameter and returns its name. */
	public String addParameter( Object value )
	{
		String name = generateParamaterName() ;
		addParameterValue( name, value ) ;
		return name ;
	}
}
