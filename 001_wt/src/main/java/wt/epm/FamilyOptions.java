package wt.epm;

/**
 * How an instance is added to a family: the top-level generic it belongs to and the name the
 * instance was stored under in the family table.
 */
public class FamilyOptions {
    /** The top-level generic document of the family. */
    public EPMDocument topLevelGeneric;
    /** The as-stored name of the instance, the context of its family table entry. */
    public String asStoredName;

    public FamilyOptions(EPMDocument topLevelGeneric, String asStoredName) {
        this.topLevelGeneric = topLevelGeneric;
        this.asStoredName = asStoredName;
    }
}
