package wt.changeAction;

import wt.change2.ChangeAction;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTList;
import wt.method.RemoteInterface;
import wt.part.WTPartMaster;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Keeps the candidate links between change actions and the part masters that may fulfil them.
 */
@RemoteInterface
public interface ChangeActionService {

	public ChangeActionCandidates createCandidateLink(ChangeAction action, WTPartMaster candidate, ChangeActionIntent intent)
			throws WTException, WTPropertyVetoException;

	public void deleteCandidateLinks(ChangeAction action, WTPartMaster refinedPart) throws WTException;

	public void setCandidateLinkIntent(ChangeActionCandidates link, ChangeActionIntent intent)
			throws WTPropertyVetoException, WTException;

	public void setCandidateLinksIntent(ChangeAction action, WTPartMaster candidate, ChangeActionIntent intent)
			throws WTException, WTPropertyVetoException;

	/** Links matching every given argument; a null argument matches any. */
	public QueryResult getCandidateLinks(ChangeAction action, WTPartMaster candidate, ChangeActionIntent intent)
			throws WTException;

	public WTList getCandidateLinksFromCA(WTCollection originalActions) throws WTException;

	public WTList getCandidateLinksFromCA(WTCollection originalActions, ChangeActionIntent intent) throws WTException;

	public WTList getCandidateLinksFromParts(WTCollection candidateMasters) throws WTException;

	/** The part master that fulfils the action, or null. */
	public WTPartMaster getSatisfyDSPartMaster(ChangeAction action) throws WTException;

	/** Maps each action to the part that fulfils it. */
	public WTKeyedHashMap getSatisfyPart(WTCollection actions, boolean toDS) throws WTException;
}
