package wt.epm.structure;

import java.util.Iterator;
import java.util.List;

import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;

/**
 * Helpers of the structure service.
 */
public class StructureServiceUtility {

	/** Saves an association link between the source and the target of each rule. */
	public static void createEPMBuildRuleAssociationLinks(List rules) throws WTException {
		WTHashSet links = new WTHashSet();
		for (Iterator it = rules.iterator(); it.hasNext();) {
			EPMBuildRule rule = (EPMBuildRule) it.next();
			links.add(EPMBuildRuleAssociationLink.newEPMBuildRuleAssociationLink(rule.getBuildSource(), rule.getBuildTarget()));
		}
		PersistenceServerHelper.manager.insert(links);
	}
}
