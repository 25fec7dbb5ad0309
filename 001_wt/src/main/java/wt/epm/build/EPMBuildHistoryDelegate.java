package wt.epm.build;

import java.util.Iterator;

import wt.build.BuildHistoryDelegate;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.identity.IdentityFactory;
import wt.util.WTException;

/**
 * Records the CAD builds: one EPMBuildHistory for each EPMBuildRule built, from the rule's
 * document iteration to its part iteration, carrying the rule's id and type.
 */
public class EPMBuildHistoryDelegate implements BuildHistoryDelegate {

	public WTCollection getBuildHistory(WTCollection buildRules) throws WTException {
		WTHashSet histories = new WTHashSet();
		for (Iterator it = buildRules.persistableIterator(EPMBuildRule.class, true); it.hasNext();) {
			EPMBuildRule rule = (EPMBuildRule) it.next();
			histories.add(EPMBuildHistory.newEPMBuildHistory(rule.getBuildTarget(), rule.getBuildSource(), rule));
		}
		return histories;
	}

	/** A history saved outside a build must record a document that has a build rule to the part. */
	public void validateBuildSourceForBuildHistory(WTSet buildHistories) throws WTException {
		for (Iterator it = buildHistories.persistableIterator(EPMBuildHistory.class, true); it.hasNext();) {
			EPMBuildHistory history = (EPMBuildHistory) it.next();
			if (PersistenceHelper.manager.find(EPMBuildRule.class, history.getBuiltBy(), EPMBuildRule.BUILD_SOURCE_ROLE, history.getBuilt()).size() == 0) {
				throw new WTException("wt.build.buildResource", "NO_RULE_FOR_HISTORY", new Object[] {
						IdentityFactory.getDisplayIdentity(history.getBuiltBy()), IdentityFactory.getDisplayIdentity(history.getBuilt()) });
			}
		}
	}
}
