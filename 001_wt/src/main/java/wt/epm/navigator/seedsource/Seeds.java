/*
 * Wraps any collection as a seed source: a WTCollection is kept as given, and any other collection
 * is copied into a WTHashSet.
 */
package wt.epm.navigator.seedsource;

import java.util.Collection;

import wt.epm.util.log.EPMLogHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;

public class Seeds extends AbstractSeedSource {

	private WTCollection seeds;
	
	public Seeds(Collection<?> seeds) {
		this.seeds = seeds instanceof WTCollection ? (WTCollection) seeds : new WTHashSet(seeds);
	}

	@Override
	public WTCollection getSeeds() {
		return seeds;
	}

    @Override
    public String toString() {
        return EPMLogHelper.toString(seeds);
    }
}
