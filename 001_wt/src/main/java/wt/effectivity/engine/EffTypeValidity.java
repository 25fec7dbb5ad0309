package wt.effectivity.engine;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.util.BitSet;

import wt.util.Evolvable;

/**
 * The validity of a CIN for one effectivity unit (effTypeId, of kind effType): the unit's values
 * it is valid for (effTypeVector, bit n-1 for value n) and, once calculated against the alias req
 * table, the MSNs they stand for (msnVector). Ordered by effectivity unit.
 */
@GenAsUnPersistable(
        interfaces = {Evolvable.class, Comparable.class},
        serializable = Serialization.EVOLVABLE,
        properties = {
                @GeneratedProperty(name = "effType", type = wt.effectivity.engine.CalculatedEffectivityType.class),
                @GeneratedProperty(name = "effTypeId", type = String.class),
                @GeneratedProperty(name = "effTypeVector", type = BitSet.class),
                @GeneratedProperty(name = "msnVector", type = BitSet.class)
        })
public class EffTypeValidity extends _EffTypeValidity {

    static final long serialVersionUID = 1;

    /** For serialization only. */
    public EffTypeValidity() {
    }

    /** Valid for the range effTypeRange (such as "1-3,5") of the unit. */
    public EffTypeValidity(CalculatedEffectivityType effType, String effTypeId, String effTypeRange) {
        this.effType = effType;
        this.effTypeId = effTypeId;
        this.effTypeVector = new Effectivity(effTypeRange).getBinaryVector();
    }

    public String getEffTypeRange() {
        return EffUtil.binaryVectorToRange(effTypeVector);
    }

    public String getMsnRange() {
        return msnVector == null ? null : EffUtil.binaryVectorToRange(msnVector);
    }

    @Override
    public int compareTo(Object other) {
        return effTypeId.compareTo(((EffTypeValidity) other).getEffTypeId());
    }
}
