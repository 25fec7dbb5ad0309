/*
 * Classifies workable seeds by working-copy and iteration state. Each seed lands in exactly one of
 * RESERVED_WORKING, PRIVATE_WORKING, NON_LATEST or LATEST_NON_WORKING. Every seed except the
 * NON_LATEST ones is also added to LATEST, so LATEST together with NON_LATEST covers every seed
 * exactly once, and the no-argument getSeeds relies on this.
 */
package wt.epm.navigator.seedsource;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import wt.epm.util.log.EPMLogHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class WorkableSeeds extends AbstractSeedSource {

	public enum SeedType {
		LATEST,
		NON_LATEST,
		RESERVED_WORKING,
		PRIVATE_WORKING,
		LATEST_NON_WORKING
	}

	/**
	 * Every entry is created up front in the constructor, so lookups never return null.
	 */
	private Map<SeedType, WTSet> typeToSeeds;

	public WorkableSeeds(WTCollection seeds) throws WTException {

		typeToSeeds = new EnumMap<>(SeedType.class);
		for (SeedType t : SeedType.values()) {
			typeToSeeds.put(t, new WTHashSet());
		}

		// The iterator is typed as Workable, so any element of another type fails with
		// ClassCastException at next().
		Iterator<Workable> iter = seeds.persistableIterator();
		while (iter.hasNext()) {
			Workable seed = iter.next();

			// Working copies are tested before the iteration and sandbox state, so they never
			// reach NON_LATEST.
			if (WorkInProgressHelper.isReservedWorkingCopy(seed)) {
				typeToSeeds.get(SeedType.RESERVED_WORKING).add(seed);
				typeToSeeds.get(SeedType.LATEST).add(seed);
			} else if (WorkInProgressHelper.isPrivateWorkingCopy(seed)) {
				typeToSeeds.get(SeedType.PRIVATE_WORKING).add(seed);
				typeToSeeds.get(SeedType.LATEST).add(seed);
			} else if (!seed.isLatestIteration() || SandboxHelper.isObjectTerminal(seed) || SandboxHelper.isObjectAbandoned(seed)) {
				typeToSeeds.get(SeedType.NON_LATEST).add(seed);
			} else {
				typeToSeeds.get(SeedType.LATEST_NON_WORKING).add(seed);
				typeToSeeds.get(SeedType.LATEST).add(seed);
			}
		}
	}

	/**
	 * Returns a new set on each call; an empty argument list gives an empty set.
	 */
	public WTSet getSeeds(SeedType... seedTypes) {
		WTSet retval = new WTHashSet();
		for (SeedType type : seedTypes) {
			retval.addAll(typeToSeeds.get(type));
		}
		return retval;
	}

	@Override
	public WTCollection getSeeds() {
		return getSeeds(SeedType.LATEST, SeedType.NON_LATEST);
	}

	@Override
	public String toString() {
		StringBuilder retval = new StringBuilder();
		for (SeedType type : SeedType.values()) {
			retval.append(' ').append(type).append(": ").append(EPMLogHelper.toString(typeToSeeds.get(type)));
		}
		return retval.toString();
	}
}
