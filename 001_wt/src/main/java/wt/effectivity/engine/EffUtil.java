package wt.effectivity.engine;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
 * Utility functions for manipulating effectivities.
 *
 * @see AATLight
 */
public class EffUtil {

    /**
     * Upper boundary of effectivity unit range values.
     */
    private final static int MAX_NUMBER = AATLight.getMaxNumber();
    /**
     * logging facility.
     */
    private static Logger logger;

    static {
        logger = Logger.getLogger(EffUtil.class);
    }

    /**
     * Checks if a given MSN range is valid.
     *
     * @param effRange an effectivity unit expression, such as "1-2,4,9-12,100-" .
     */
    @SuppressWarnings("unused")
    public static boolean isValidRange(String effRange) {
        // A null or blank range counts as valid and later yields an empty vector.
        if (effRange != null && effRange.trim().length() > 0) {
            StringTokenizer st = new StringTokenizer(effRange, ",");
            while (st.hasMoreElements()) {
                String strSingleRange = st.nextToken().trim();
                // The first dash splits the token. Because of this a negative value such as "-5"
                // has an empty lower bound and is rejected as not a number.
                int dashIndex = strSingleRange.indexOf("-");
                int introNumber = 0;
                int finalNumber = 0;

                if (dashIndex == -1) {
                    //range is a single MSN
                    try {
                        Integer singleMSN = Integer.valueOf(strSingleRange);
                        // MSNs start at 1, because MSN n is stored at bit n-1. Zero would map to
                        // bit -1.
                        if (singleMSN.intValue() == 0 || singleMSN.intValue() > MAX_NUMBER) {
                            return false;
                        }
                    } catch (NumberFormatException nfe) {
                        return false;
                    }
                } else {
                    //range is a closed or open range
                    String sIntroNumber = strSingleRange.substring(0, dashIndex);
                    String sFinalNumber = strSingleRange.substring(dashIndex + 1);
                    try {
                        introNumber = Integer.valueOf(sIntroNumber.trim()).intValue();
                        if (introNumber == 0) {
                            return false;
                        }
                        // An empty upper bound makes an open range, e.g. "100-" runs from 100 to
                        // MAX_NUMBER.
                        if ("".equals(sFinalNumber.trim())) {
                            finalNumber = MAX_NUMBER;
                        } else {
                            finalNumber = Integer.valueOf(sFinalNumber.trim()).intValue();
                        }
                        // A reversed range such as "5-3" is rejected. Equal bounds such as "4-4"
                        // are allowed.
                        if (introNumber > finalNumber || finalNumber > MAX_NUMBER) {
                            return false;
                        }
                    } catch (NumberFormatException nfe) {
                        return false;
                    }
                }
            }
        }


        return true;
    }

    /**
     * Returns a <code>BitSet</code> containing MSN validity vector<br>
     * For example: 1-3 -> bits 0 to 2 set
     *
     * @param effRange range string from facade.
     * @return the <code>BitSet</code> of MSN validity vector for this range.
     */
    public static BitSet rangeToBinaryVector(String effRange) {
        if (logger.isInfoEnabled()) {
            logger.info("rangeToBinaryVector");
        }

        BitSet bitSet = new BitSet();

        // One bad token empties the whole result, e.g. "1-3,x" gives no bits at all.
        if (!isValidRange(effRange)) {
            return bitSet;
        }

        if (effRange != null && effRange.trim().length() > 0) {
            int previousSet2ndNumber = 0;
            int curSet1stNumber = 0;
            int curSet2ndNumber = 0;

            StringTokenizer st = new StringTokenizer(effRange, ",");
            while (st.hasMoreElements()) {
                String strSingleRange = st.nextToken().trim();
                int dashIndex = strSingleRange.indexOf("-");

                if (dashIndex == -1) {
                    //range is a single MSN
                    if (strSingleRange != null) {
                        Integer mSN = Integer.valueOf(strSingleRange);
                        curSet1stNumber = mSN.intValue();
                        curSet2ndNumber = curSet1stNumber;
                    }
                } else {
                    //range is a closed or open range
                    String sIntroNumber = strSingleRange.substring(0, dashIndex);
                    String sFinalNumber = strSingleRange.substring(dashIndex + 1);
                    curSet1stNumber = Integer.valueOf(sIntroNumber.trim()).intValue();
                    if ("".equals(sFinalNumber.trim())) {
                        curSet2ndNumber = MAX_NUMBER;
                    } else {
                        Integer finalNumber = Integer.valueOf(sFinalNumber.trim());
                        curSet2ndNumber = finalNumber.intValue();
                    }
                }

                int index;

                // MSN n sets bit n-1, so "9-12" sets bits 8 to 11. Overlapping tokens just set the
                // same bits again, so their order does not matter. An open range sets every bit up
                // to MAX_NUMBER-1.
                for (index = curSet1stNumber - 1; index < curSet2ndNumber; ++index) {
                    bitSet.set(index);
                }
                previousSet2ndNumber = curSet2ndNumber;
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("rangeToBinaryVector : effRange = " + effRange + " bitSet = " + bitSet);
        }
        return bitSet;
    }

    /**
     * Returns a string range from MSN validity vector,
     * start with one.
     * For example: bits 0 to 2 set -> 1-3
     *
     * @param binaryEffVector the BitSet to translate.
     * @return <code>String</code> range of represented BitSet.
     */
    public static String binaryVectorToRange(BitSet binaryEffVector) {
        String result = null;
        // A null or empty vector gives a null range, not an empty string.
        if (binaryEffVector != null && binaryEffVector.length() > 0) {
            // length() is the highest set bit plus one, so the scan ends at the last valid MSN.
            int maxNummber = binaryEffVector.length();


            StringBuffer rangeBuffer = new StringBuffer();

            int index = 0;
            int effBegin;
            int effEnd;

            while (index < maxNummber) {

                // BitSet.get returns false past length(), so testing it before the bound does not
                // throw.
                while (binaryEffVector.get(index) == false && index < maxNummber) {
                    index++;
                }

                // Each run of set bits becomes one token, with bit positions shifted to 1-based
                // MSNs. For bits {0,1,2,4} the runs give ",1-3" and ",5".
                effBegin = index + 1;

                while (binaryEffVector.get(index) == true && index < maxNummber) {
                    index++;
                }

                effEnd = index;

                if (effBegin == effEnd) {
                    rangeBuffer.append("," + effBegin);
                } else {
                    rangeBuffer.append("," + effBegin + "-" + effEnd);
                }
            }
            // Drops the leading comma of the first token, e.g. ",1-3,5" becomes "1-3,5".
            result = rangeBuffer.substring(1);
        }
        if (logger.isInfoEnabled()) {
            logger.info("binaryVectorToRange : binaryEffVector = " + binaryEffVector + " result = " + result);
        }
        return result;
    }

    /**
     * Performs operation "EFFECTIVITY1 MINUS EFFECTIVITY2"
     *
     * @param effectivity1
     * @param effectivity2
     * @return EFFECTIVITY1 MINUS EFFECTIVITY2 Effectivity.
     */
    public static Effectivity restrict(Effectivity effectivity1, Effectivity effectivity2) {
        // The first vector is cloned, so neither input is changed. For example "1-5" minus "2-3"
        // gives "1,4-5".
        BitSet bitSet = (BitSet) effectivity1.getBinaryVector().clone();
        bitSet.andNot(effectivity2.getBinaryVector());
        Effectivity result = new Effectivity(bitSet);

        if (logger.isInfoEnabled()) {
            logger.info("Restrict Effectivity ");
            logger.info("eff1 : " + effectivity1);
            logger.info("eff2 : " + effectivity2);
            logger.info("result : " + result);
        }
        return result;
    }

    /**
     * Performs operation "EFFECTIVITY1 INTERSECT EFFECTIVITY2"
     *
     * @param effectivity1
     * @param effectivity2
     * @return EFFECTIVITY1 INTERSECT EFFECTIVITY2 Effectivity.
     */
    public static Effectivity intersection(Effectivity effectivity1, Effectivity effectivity2) {

        BitSet bitSet = (BitSet) effectivity1.getBinaryVector().clone();
        bitSet.and((BitSet) effectivity2.getBinaryVector().clone());
        Effectivity result = new Effectivity(bitSet);

        if (logger.isInfoEnabled()) {
            logger.info("intersection Effectivity ");
            logger.info("  eff1 : " + effectivity1);
            logger.info("  eff2 : " + effectivity2);
            logger.info("result : " + result);
        }
        return result;
    }

    /**
     * Performs operation "EFFECTIVITY1 UNION EFFECTIVITY2"
     *
     * @param effectivity1
     * @param effectivity2
     * @return EFFECTIVITY1 OR EFFECTIVITY2 Effectivity.
     */
    public static Effectivity union(Effectivity effectivity1, Effectivity effectivity2) {

        BitSet bitSet = (BitSet) effectivity1.getBinaryVector().clone();
        bitSet.or(effectivity2.getBinaryVector());
        Effectivity result = new Effectivity(bitSet);

        if (logger.isInfoEnabled()) {
            logger.info("union Effectivity ");
            logger.info("  eff1 : " + effectivity1);
            logger.info("  eff2 : " + effectivity2);
            logger.info("result : " + result);
        }
        return result;
    }

    /**
     * Performs operation "EFFECTIVITY1 XOR EFFECTIVITY2"
     *
     * @param effectivity1
     * @param effectivity2
     * @return EFFECTIVITY1 XOR EFFECTIVITY2 Effectivity.
     */
    public static Effectivity xor(Effectivity effectivity1, Effectivity effectivity2) {
        BitSet bitSet = (BitSet) effectivity1.getBinaryVector().clone();
        // Keeps the MSNs valid in exactly one input, e.g. "1-3" xor "2-4" gives "1,4".
        bitSet.xor(effectivity2.getBinaryVector());
        Effectivity result = new Effectivity(bitSet);

        if (logger.isInfoEnabled()) {
            logger.info("xor Effectivity ");
            logger.info("  eff1 : " + effectivity1);
            logger.info("  eff2 : " + effectivity2);
            logger.info("result : " + result);
        }
        return result;
    }

    /**
     * Groups the MSNs of an effectivity by the set of CINs valid for them.
     *
     * @param aEffectivity an <code>Effectivity</code> that maintains
     *                     the range values.
     * @param cins         CIN list (<code>ArrayList</code> of <code>CIN</code>)
     * @return the collection of temporary <code>Requirement</code>s,
     * one per distinct CIN stack.
     */
    public static Collection getSetOfEmpilagesForAnEffectivity(Effectivity aEffectivity, ArrayList cins) {

        if (logger.isInfoEnabled()) {
            logger.info("getSetOfEmpilagesForAnEffectivity");
        }
        HashMap cin_map = new HashMap();

        // Every MSN is checked against every CIN, in list order. MSNs valid for the same CINs
        // share one Requirement. For example, with A valid 1-3, B valid 2-4 and effectivity 1-4,
        // the stacks are A for 1, AB for 2-3 and B for 4, giving three Requirements.
        BitSet bitset = aEffectivity.getBinaryVector();
        int nb_bits = bitset.length();
        int msn;
        for (int k = 0; k < nb_bits; ++k) {
            if (bitset.get(k)) {
                msn = k + 1;
                if (logger.isInfoEnabled()) {
                    logger.info("msn = " + msn);
                }

                StringBuffer cinStackStr = new StringBuffer();
                Vector cinList = new Vector();

                for (int l = 0; l < cins.size(); ++l) {
                    CIN cin = (CIN) cins.get(l);

                    if (logger.isInfoEnabled()) {
                        logger.info("Checking msn against cin : " + cin);
                    }
                    if (cin.getEffectivity().isValidMSN(msn)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("msn " + msn + " was found in cin effectivity");
                        }
                        cinList.add(cin);
                        // The key is the CIN list positions joined in list order, each followed by a comma.
                        cinStackStr.append(l).append(',');
                    }
                }

                if (logger.isInfoEnabled()) {
                    logger.info("cinStackStr = " + cinStackStr);
                }

                Requirement tempReq = (Requirement) cin_map.get(cinStackStr.toString());

                if (tempReq == null) {
                    if (logger.isInfoEnabled()) {
                        logger.info("instanciating new temporary requirement");
                    }
                    tempReq = new Requirement("tempReq", String.valueOf(msn), cinList);
                    cin_map.put(cinStackStr.toString(), tempReq);
                } else {
                    if (logger.isInfoEnabled()) {
                        logger.info("temporary requirement was found");
                    }
                    // Adds this MSN to the existing group's effectivity in place.
                    tempReq.getEffectivity().setValidMSN(msn);
                }
                if (logger.isInfoEnabled()) {
                    logger.info("tempReq = " + tempReq);
                }
            }
        }

        Iterator values = cin_map.values().iterator();
        Requirement req;
        while (values.hasNext()) {
            req = (Requirement) values.next();
            try {
                // Each Requirement gets a fresh Effectivity built from its accumulated vector. A
                // veto is only logged.
                req.setEffectivity(new Effectivity(req.getEffectivity().getBinaryVector()));
            } catch (WTPropertyVetoException e) {
                logger.error(e, e);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("getSetOfEmpilagesForAnEffectivity");
        }
        // The values come in HashMap order, which is unspecified.
        return cin_map.values();
    }

    /**
     * Calculates the msn of a given EffTypeValidity.
     *
     * @param aEffTypeValidity an effectivity type
     * @param aat              an alias req light object.
     */
    public static void calculateMsnVector(EffTypeValidity aEffTypeValidity, AATLight aat) {
        if (logger.isInfoEnabled()) {
            logger.info("calculateMsnVector");
        }

        BitSet msnVector = effTypeVectorToMsnVector(
                aEffTypeValidity.getEffType(),
                aEffTypeValidity.getEffTypeId(),
                aEffTypeValidity.getEffTypeVector(),
                aat);
        try {
            // The veto is rethrown unchecked, so callers need no throws clause.
            aEffTypeValidity.setMsnVector(msnVector);
        } catch (WTPropertyVetoException e) {
            throw new WTRuntimeException(e);
        }
        if (logger.isInfoEnabled()) {
            logger.info("calculateMsnVector");
        }
    }

    /**
     * Calculates the msn of a given CIN.
     *
     * @param aCIN a CIN.
     * @param aat  an alias req light object.
     */
    public static void calculateMsnVector(CIN aCIN, AATLight aat) {
        EffTypeValidity[] setOfEffTypeValidity = aCIN.getSetOfEffTypeValidity();
        BitSet msnValidity = new BitSet();
        // A CIN with no validity array gets an empty effectivity.
        if (setOfEffTypeValidity != null) {
            EffTypeValidity effTypeValidity;
            for (int i = 0; i < setOfEffTypeValidity.length; ++i) {
                effTypeValidity = setOfEffTypeValidity[i];
                // Each validity's MSN vector is recomputed and stored before it is merged into the
                // CIN.
                calculateMsnVector(effTypeValidity, aat);
                msnValidity.or(effTypeValidity.getMsnVector());
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("msnValidity of cin = " + msnValidity);
        }

        try {
            aCIN.setEffectivity(new Effectivity(msnValidity));
        } catch (WTPropertyVetoException e) {
            throw new WTRuntimeException(e);
        }
    }

    /**
     * Calculates the msn vector of a given effectivity type.
     *
     * @param effType       an effectivity type.
     * @param effTypeId     an effectivity unit type id.
     * @param effTypeVector the effectivity vector of the given
     *                      effectivity unit.
     * @param aat           an Alias Req object.
     */
    public static BitSet effTypeVectorToMsnVector(CalculatedEffectivityType effType, String effTypeId, BitSet effTypeVector, AATLight aat) {
        if (logger.isInfoEnabled()) {
            logger.info("effTypeVectorToMsnVector");
        }
        BitSet msnVector = null;
        // vector of the effectivity type id known to the alias req table
        BitSet aVector = aat.getEffTypeVector(effTypeId);
        // The given vector is cloned so the caller's copy stays unchanged. A null vector from the
        // alias req table makes and() throw NullPointerException.
        BitSet realVector = (BitSet) effTypeVector.clone();

        // realVector = intersection of the given vector and aVector
        realVector.and(aVector);

        if (logger.isInfoEnabled()) {
            logger.info("realVector = " + binaryVectorToRange(realVector));
        }

        // Only VERSION vectors are indexed by rank and need mapping to MSNs. All other types are
        // used as they are.
        if (!effType.toString().equals("VERSION")) {

            msnVector = realVector;
        } else {
            // Map each effectivity type rank to its MSN
            msnVector = new BitSet();
            int length = realVector.length();
            for (int i = 0; i < length; ++i) {
                if (realVector.get(i)) {
                    // Bit i is rank i+1, and the MSN m it maps to sets bit m-1.
                    msnVector.set(aat.effTypeRkToMsn(effTypeId, i + 1) - 1);
                }
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("effTypeVectorToMsnVector");
        }
        return msnVector;
    }
}
