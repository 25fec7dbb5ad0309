package wt.build;

import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * Builds the targets of a kind of build rule (chosen by the rule class).
 */
public interface BuildDelegate {

	/** The rules whose targets get their structure built. */
	WTCollection filterTargetToBuildStructure(WTCollection buildRules) throws WTException;

	BuildTarget[] build(WTCollection buildRules, BuildResolverDelegate[] buildResolverDelegates) throws WTException;

	BuildTarget[] build(WTCollection buildRules, ConfigSpec configSpec, BuildResolverDelegate[] buildResolverDelegates) throws WTException;

	/** Builds the masters of the rules' targets; the result holds the masters built. */
	QueryResult buildTargetMaster(BuildRule[] buildRules) throws WTException;
}
