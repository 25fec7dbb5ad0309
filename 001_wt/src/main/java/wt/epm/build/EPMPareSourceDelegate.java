package wt.epm.build;

import wt.build.BuildSource;
import wt.build.PareSourceDelegate;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.vc.Iterated;

/**
 * Keeps a CAD document among the sources of a build unless another iteration of the same
 * document, created later, is also eligible (given as objects or references): a part is built
 * from the newest iteration only.
 */
public class EPMPareSourceDelegate implements PareSourceDelegate {

	public boolean keepSource(BuildSource source, QueryResult eligibleSources) {
		for (Object o : eligibleSources.getObjectVectorIfc().getVector()) {
			Iterated other = (Iterated) (o instanceof WTReference ? ((WTReference) o).getObject() : o);
			if (other != source && PersistenceHelper.isEquivalent(other.getMaster(), source.getMaster())
					&& PersistenceHelper.getObjectIdentifier(other).getId() > PersistenceHelper.getObjectIdentifier(source).getId()) {
				return false;
			}
		}
		return true;
	}
}
