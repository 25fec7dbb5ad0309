package wt.effectivity.engine;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.util.BitSet;

import wt.fc.WTReference;
import wt.util.Evolvable;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * This class allows you to instantiate and manipulate effectivity
 * objects.
 */

@GenAsUnPersistable(
        interfaces = Evolvable.class,
        serializable = Serialization.EVOLVABLE,
        versions = 6825696378076968864L,
        properties = {
                @GeneratedProperty(name = "binaryVector", type = BitSet.class),
                @GeneratedProperty(name = "range", type = String.class, constraints = @PropertyConstraints(upperLimit = 2000)),
                @GeneratedProperty(name = "effContextReference", type = WTReference.class)

        })
public class Effectivity extends _Effectivity {

    static final long serialVersionUID = 1;

    /**
     * Constructor.
     *
     * @param aBinaryVector the bitSet vector to set.
     */
    public Effectivity(BitSet aBinaryVector) {
        super();
        try {
            setBinaryVector(aBinaryVector);
        } catch (WTPropertyVetoException e) {
            throw new WTRuntimeException(e);
        }
    }


    /**
     * Constructor.
     *
     * @param aRange the range string to set.
     * @see #setRange
     */
    public Effectivity(String aRange) {
        super();
        try {
            setRange(aRange);
        } catch (WTPropertyVetoException e) {
            throw new WTRuntimeException(e);
        }
    }

    /**
     * Checks if a particular MSN is valid.
     *
     * @param msn the MSN to check.
     * @return the result of check (<code>boolean</code>).
     */
    public boolean isValidMSN(int msn) {
        // MSN 1 is bit 0. An MSN of 0 or less makes BitSet.get throw IndexOutOfBoundsException.
        return binaryVector.get(msn - 1);
    }

    /**
     * Sets a particular MSN valid.
     *
     * @param msn a particular MSN.
     */
    public void setValidMSN(int msn) {
        // The vector is changed in place and then set again, only to clear the cached range.
        BitSet bv = getBinaryVector();
        bv.set(msn - 1);
        try {
            setBinaryVector(bv);
        } catch (WTPropertyVetoException e) {
            throw new WTRuntimeException(e);
        }
    }


    /**
     * Ensures integrity constraints, means if the <code>binaryVector</code>
     * is set after instanciation, the range will be resetted.
     *
     * @param binaryVector the bit Vector to set.
     */
    @Override
    public void setBinaryVector(BitSet binaryVector) throws WTPropertyVetoException {
        super.setBinaryVector(binaryVector);
        // The range is a cache derived on demand by getRange. Clearing it keeps the range in step
        // with the new vector.
        range = null;
    }


    /**
     * Ensures integrity constraints, means if the <code>range</code>
     * is set after instanciation, the bitVector will be recomputed from it.
     *
     * @param effRange an define for range identifier.
     * @see EffUtil
     */
    @Override
    public void setRange(String effRange) throws WTPropertyVetoException {
        super.setRange(effRange);
        // The text is kept as given, not normalized: "3,1-2" stays as written while the vector
        // holds bits 0 to 2. Invalid text leaves an empty vector.
        binaryVector = EffUtil.rangeToBinaryVector(effRange);
    }


    /**
     * Checks is a effectivibty is empty.
     *
     * @return <code>true if Effectivity.binaryVector.length() == 0</code>
     * @see EffUtil
     */
    public boolean isEmpty() {
        // True when no bit is set.
        return binaryVector.length() == 0;
    }


    /**
     * Constructor.
     * For serialization only.
     */
    public Effectivity() {
        super();
        binaryVector = new BitSet();
    }


    public boolean equals(Effectivity otherObj) {
        // Only the vectors are compared, so "3,1-2" equals "1-3". The range text and context
        // reference are ignored.
        return binaryVector.equals(otherObj.binaryVector);
    }

    @Override
    public boolean equals(Object otherObj) {
        return otherObj instanceof Effectivity && equals((Effectivity) otherObj);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(binaryVector);
    }

    @Override
    public String getRange() {
        // An empty vector converts to a null range, so it is recomputed on every call and stays
        // null.
        if (this.range == null) {
            this.range = EffUtil.binaryVectorToRange(this.binaryVector);
        }
        return this.range;
    }

    /**
     * Dumps the effectivity values within a readable format.
     *
     * @return a description for this EffectivityUnit (<code>String</code>).
     */
    @Override
    public final String toString() {
        // Returns null for an empty effectivity.
        return getRange();
    }


}
