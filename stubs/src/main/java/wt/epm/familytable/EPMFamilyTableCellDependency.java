// Stand-in for the platform's family table cell that holds a dependency (a member of the instance).
package wt.epm.familytable;

public class EPMFamilyTableCellDependency extends EPMFamilyTableCell {
    private static final long serialVersionUID = 1L;

    /** The id of the dependency in the family table. */
    private String uniqueId;
    /** Whether the member is suppressed in the instance. */
    private boolean suppressed;
    /** The name of the member replacing it in the instance, if any. */
    private String childName;

    /** A dependency cell of the column in the row of the contained-in link. */
    public static EPMFamilyTableCellDependency newEPMFamilyTableCellDependency(boolean inherited, boolean definedHere,
            EPMFamilyTableAttribute column, wt.fc.Persistable containedIn) throws wt.util.WTException {
        return init(new EPMFamilyTableCellDependency(), inherited, definedHere, column, containedIn);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) throws wt.util.WTPropertyVetoException {
        this.uniqueId = uniqueId;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) throws wt.util.WTPropertyVetoException {
        this.suppressed = suppressed;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) throws wt.util.WTPropertyVetoException {
        this.childName = childName;
    }
}
