package wt.epm.navigator;

import wt.epm.query.StringQueryBuilder;
import wt.util.WTException;

/**
 * Context of a query built as text: the aliases given to the navigated classes and the builder.
 */
public interface BuildContext
{
	public String getAlias( ClassAlias alias ) throws WTException ;
	public String getAliasNoResolution( ClassAlias alias ) ;
	public StringQueryBuilder getBuilder() ;
}
