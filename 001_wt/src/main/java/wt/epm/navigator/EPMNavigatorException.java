/*
 * Reports a navigator failure with a message, as a WTException.
 */
package wt.epm.navigator;

import wt.util.WTException;

public class EPMNavigatorException extends WTException
{
	public EPMNavigatorException( String message ) { super( message ) ;}
}
