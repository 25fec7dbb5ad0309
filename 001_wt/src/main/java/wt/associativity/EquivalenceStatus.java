package wt.associativity;

/**
 * Represents the state of the Equivalence link.
 */
public enum EquivalenceStatus
{
    /**
     * Equivalence status is not known.
     */
    UNKNOWN_EQUIVALENT(-1),
    /**
     * Equivalence Link is pointing to latest masters at either end.
     */
    UPDATED_EQUIVALENT(0),
    /**
     * Equivalence link is pointing between out of synch masters.
     */
    OUT_OF_SYNCH_EQUIVALENT(1),
    /**
     * No Equivalence link exist.
     */
    NO_EQUIVALENT(2),

    /**
     * Master is configured as equivalent in the specified version context.
     */
    SAME_EQUIVALENT(3),

    /**
     * Master is configured as equivalent in a different version context
     * where either of the endpoint might be out of sync.
     */
    SAME_OUT_OF_SYNC_EQUIVALENT(4),

    /**
     * Master is configured as equivalent to a child master in the specified version context.
     */
    SAME_AS_CHILD_EQUIVALENT(5),

    /**
     * Equivalence link status is neither calculated nor determined.
     */
    NOT_CALCULATED_EQUIVALENT(6),

    /**
     * Implied Equivalence.
     */
    IMPLIED_EQUIVALENT(7);
    /**
     * This is a code separate from the ordinal. UNKNOWN_EQUIVALENT has ordinal 0 but code -1, so
     * convert through asInt and fromInt, never through ordinal().
     */
    private final int status;

    private EquivalenceStatus(int status)
    {
        this.status = status;
    }

    /**
     * Gets the status as an int value.
     *
     * @return integer equivalence value.
     */
    public int asInt()
    {
        return this.status;
    }

    /**
     * Gets the {@link EquivalenceStatus} representation of the specified int value.
     *
     * @param equivalenceStatus          Integer value of the equivalence link.
     * @return Instance of the {@link EquivalenceStatus} or null if no value can be obtained.
     */
    public static EquivalenceStatus fromInt(int equivalenceStatus)
    {
        // Each code given to a constant above needs a case here. A constant added without a
        // matching case makes fromInt return null for its own code.
        switch (equivalenceStatus)
        {
            case -1:
                return UNKNOWN_EQUIVALENT;
            case 0:
                return UPDATED_EQUIVALENT;
            case 1:
                return OUT_OF_SYNCH_EQUIVALENT;
            case 2:
                return NO_EQUIVALENT;
            case 3:
                return SAME_EQUIVALENT;
            case 4:
                return SAME_OUT_OF_SYNC_EQUIVALENT;
            case 5:
                return SAME_AS_CHILD_EQUIVALENT;
            case 6:
                return NOT_CALCULATED_EQUIVALENT;
            case 7:
                return IMPLIED_EQUIVALENT;
            // Any code outside -1..7 yields null, so callers must check the result for null.
            default:
                return null;
        }
    }
}
