package wt.epm.util;

import java.util.List;

import wt.util.WTException;

/**
 * A query run as a stored database function (see EPMQueryUtility.query): its name, parameters and
 * return type, and how the function's result array becomes the objects found.
 */
public interface ObjectQuery {

	String getSQLFunctionName();

	Object getSQLFunctionParameters();

	Object getSQLFunctionReturnType();

	List buildResults(Object[] result) throws WTException;
}
