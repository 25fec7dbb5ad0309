// Stand-in for the platform's choice of the icon shown for an object.
package wt.util;

import java.io.Serializable;

public class IconSelector implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String iconPath;

    public IconSelector(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconPath() {
        return iconPath;
    }

    /** The small icons drawn over the main icon. */
    private String[] adornments = new String[0];

    public String[] getAdornments() {
        return adornments;
    }

    public void setAdornments(String[] adornments) {
        this.adornments = adornments;
    }
}
