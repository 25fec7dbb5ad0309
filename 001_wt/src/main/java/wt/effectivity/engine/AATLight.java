package wt.effectivity.engine;

import java.io.Serializable;
import java.util.BitSet;

/**
 * The alias req table of a configuration item, light: for each kind of effectivity unit
 * (CalculatedEffectivityType ordinal) and each MSN n (index n-1), the unit and rank that MSN
 * stands for.
 */
public class AATLight implements Serializable {

    static final long serialVersionUID = 1;

    /** The highest MSN (and unit value) an effectivity range can name. */
    private static final int MAX_NUMBER = 9999;

    private final EffTypeRank[][] msnToEffTypeAndRankArray;

    public AATLight(EffTypeRank[][] msnToEffTypeAndRankArray) {
        this.msnToEffTypeAndRankArray = msnToEffTypeAndRankArray;
    }

    public static int getMaxNumber() {
        return MAX_NUMBER;
    }

    public EffTypeRank[][] getMsnToEffTypeAndRankArray() {
        return msnToEffTypeAndRankArray;
    }

    /** The ranks the table knows for the unit: bit r-1 for rank r. */
    public BitSet getEffTypeVector(String effTypeId) {
        BitSet vector = new BitSet();
        for (EffTypeRank[] byMsn : msnToEffTypeAndRankArray)
            for (EffTypeRank etr : byMsn)
                if (etr != null && etr.getEffTypeId().equals(effTypeId))
                    vector.set(etr.getRank() - 1);
        return vector;
    }

    /** The MSN that the unit's rank stands for, or 0 when none does. */
    public int effTypeRkToMsn(String effTypeId, int rank) {
        for (EffTypeRank[] byMsn : msnToEffTypeAndRankArray)
            for (int k = 0; k < byMsn.length; k++)
                if (byMsn[k] != null && byMsn[k].getEffTypeId().equals(effTypeId) && byMsn[k].getRank() == rank)
                    return k + 1;
        return 0;
    }
}
