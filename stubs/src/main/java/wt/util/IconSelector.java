// Stand-in for the platform's choice of the icon shown for an object.
package wt.util;

import java.io.Serializable;

public class IconSelector implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The small icons drawn over the main icon. */
    private String[] adornments = new String[0];

    /** The main icon's file. */
    private String iconFile;

    public IconSelector() {
    }

    public IconSelector(String iconFile) {
        this.iconFile = iconFile;
    }

    public String getIconFile() {
        return iconFile;
    }

    public String[] getAdornments() {
        return adornments;
    }

    public void setAdornments(String[] adornments) {
        this.adornments = adornments;
    }
}
