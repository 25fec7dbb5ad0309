package wt.effectivity.engine;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

import org.apache.log4j.Logger;

import wt.util.Evolvable;

/**
 * This class represents a <b><i>Configuration Item Number
 * </i></b> (CIN).
 * <p/>
 * A CIN maintains a set of effectivity type validities and the
 * resulting effectivity for which the CIN is valid.
 *
 * @see Effectivity
 */
@GenAsUnPersistable(
        interfaces = {Evolvable.class, Comparable.class, Serializable.class},
        serializable = Serialization.EVOLVABLE,
        versions = 7211196025319864561L,
        properties = {
                @GeneratedProperty(name = "name", type = String.class),
                @GeneratedProperty(name = "effectivity", type = wt.effectivity.engine.Effectivity.class),
                @GeneratedProperty(name = "setOfEffTypeValidity", type = wt.effectivity.engine.EffTypeValidity[].class)
        })
public class CIN extends _CIN {
    static final long serialVersionUID = 1;
    private static Logger logger;

    static {
        logger = Logger.getLogger(CIN.class);
    }

    /**
     * Constructor.
     * For serialization only.
     */
    public CIN() {

    }

    /**
     * instanciate a new CIN from facade.
     *
     * @param name   CIN name.
     * @param effStr effectivity range.
     */
    public CIN(String name, String effStr) {
        super();
        this.name = name;
        // An invalid range string gives an empty effectivity rather than an exception. No validity
        // set is stored on this path.
        this.effectivity = new Effectivity(effStr);
    }

    /**
     * Constructor.
     * Instantiates a <code>CIN</code> and
     * initializes ist values.
     *
     * @param name                 CIN's name.
     * @param setOfEffTypeValidity CIN's set of effectivity units.
     */
    public CIN(String name, EffTypeValidity[] setOfEffTypeValidity) {
        super();
        if (setOfEffTypeValidity.length > 0) {
            // Arrays.sort reorders the caller's array in place, and that same array is then
            // stored, so the caller sees the sorted order. The elements must be mutually
            // Comparable. A null array fails at the length check with a NullPointerException.
            Arrays.sort(setOfEffTypeValidity);
        }
        this.setOfEffTypeValidity = setOfEffTypeValidity;

        // Calculate CIN validity
        BitSet msnVector = new BitSet();
        for (int i = 0; i < setOfEffTypeValidity.length; ++i) {
            BitSet tempValid = setOfEffTypeValidity[i].getMsnVector();
            // A validity whose MSN vector is still null adds nothing to the CIN's effectivity.
            if (tempValid != null) {
                msnVector.or(tempValid);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("CIN validity = " + EffUtil.binaryVectorToRange(msnVector));
        }
        // The CIN is valid for the union of all its validities, e.g. vectors 1-3 and 5 give
        // "1-3,5". An empty array gives an empty effectivity.
        Effectivity eff = new Effectivity(msnVector);
        this.name = name;
        this.effectivity = eff;
    }

    /**
     * Compares to other CINs by name.
     *
     * @param otherObj CIN to compare.
     * @return the result of comparing the names.
     */
    @Override
    public int compareTo(Object otherObj) {
        // Orders by name only. A non-CIN argument throws ClassCastException, and a null name
        // throws NullPointerException.
        return getName().compareTo(((CIN) otherObj).getName());
    }

    /**
     * Compares the effectivity with the one of another CIN.
     *
     * @param otherObj CIN to compare.
     * @return boolean true if equals.
     */
    public boolean equals(CIN otherObj) {
        // Only the effectivities are compared, so CINs with different names can be equal here. A
        // null otherObj throws NullPointerException.
        if (effectivity == null) {
            if (otherObj.getEffectivity() != null) {
                return false;
            }
        } else if (!effectivity.equals(otherObj.getEffectivity())) {
            return false;
        }

        return true;
    }

    /**
     * Dumps the CIN within a comprehensible format
     *
     * @return the CIN itself as string.
     */
    @Override
    public final String toString() {
        return "CIN name = " + name + " effectivity = " + effectivity;
    }
}
