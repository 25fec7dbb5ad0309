// Stand-in for the platform's description of a constraint shown to users.
package wt.iba.constraint;

import java.io.Serializable;

import wt.util.WTPropertyVetoException;

public class ConstraintDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String shortDescription;
    private String longDescription;
    private String displayName;

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) throws WTPropertyVetoException {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) throws WTPropertyVetoException {
        this.longDescription = longDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) throws WTPropertyVetoException {
        this.displayName = displayName;
    }
}
