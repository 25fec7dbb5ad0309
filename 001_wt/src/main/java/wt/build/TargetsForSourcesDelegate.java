package wt.build;

import wt.fc.QueryResult;
import wt.util.WTException;

/**
 * Finds the targets of a class built from the given sources.
 */
public interface TargetsForSourcesDelegate {

	QueryResult getTargetsForSources(QueryResult sources, Class targetClass) throws WTException;
}
