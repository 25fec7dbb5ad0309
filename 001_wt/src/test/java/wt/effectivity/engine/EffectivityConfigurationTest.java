/*
 * Exercises the effectivity engine in two ways. One test lets calculateConfiguration split
 * overlapping CIN ranges into requirement nodes, each carrying a range and a stack of CINs. The
 * other fills a type-by-rank table and asks EffUtil for the MSN bits of a version validity.
 */
package wt.effectivity.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** CINs valid for overlapping MSN ranges split a configuration item into one requirement per CIN stack. */
class EffectivityConfigurationTest {

    /**
     * Sorts each requirement into a "range/stack size" string. A TreeSet drops duplicates from
     * several nodes sharing one requirement and gives a stable order for comparison.
     */
    private static Set<String> ranges(Iterable<?> requirements) {
        Set<String> ranges = new TreeSet<>();
        for (Object r : requirements)
            ranges.add(((Requirement) r).getEffectivity().getRange() + "/" + ((Requirement) r).getCinStack().size());
        return ranges;
    }

    @Test
    void overlappingCinsGiveARequirementPerStack() throws Exception {
        EffectivityConfiguration configuration = new EffectivityConfiguration();
        Vector<CIN> cins = new Vector<>();
        cins.add(new CIN("A", "1-3"));
        // A covers 1-3 and B covers 2-4, so three pieces result: 1 with A alone ("1/1"), 2-3 with
        // both ("2-3/2") and 4 with B alone ("4/1").
        cins.add(new CIN("B", "2-4"));
        configuration.calculateConfiguration(cins);

        HashSet<Object> all = new HashSet<>();
        for (RequirementNode node : configuration.getSetOfRequirementNodes().values())
            all.add(node.getUserObject());
        assertEquals(Set.of("1/1", "2-3/2", "4/1"), ranges(all));
    }

    @Test
    void versionRanksMapToTheirMsns() {
        // Rows are indexed by type ordinal and columns by rank position. Only the VERSION and MSN
        // rows are filled.
        EffTypeRank[][] table = new EffTypeRank[CalculatedEffectivityType.getNbTypes()][];
        // Positions 0 and 2 hold V1 and V2, with position 1 left empty.
        table[CalculatedEffectivityType.VERSION.ordinal()] = new EffTypeRank[] { new EffTypeRank("V", 1), null, new EffTypeRank("V", 2) };
        table[CalculatedEffectivityType.MSN.ordinal()] = new EffTypeRank[3];
        EffTypeValidity validity = new EffTypeValidity(CalculatedEffectivityType.VERSION, "V", "2");
        EffUtil.calculateMsnVector(validity, new AATLight(table));
        BitSet expected = new BitSet();
        expected.set(2);
        // Version V 2 sits at position 2 of the version row, so only MSN bit 2 is expected.
        assertEquals(expected, validity.getMsnVector());
    }
}
