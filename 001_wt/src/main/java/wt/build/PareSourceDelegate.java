package wt.build;

import wt.fc.QueryResult;
import wt.util.WTException;

/**
 * Decides whether a source stays among the sources eligible for a build.
 */
public interface PareSourceDelegate {

	boolean keepSource(BuildSource source, QueryResult eligibleSources) throws WTException;
}
