// Stand-in for the platform's messages of the persistence layer.
package wt.fc;

import java.util.ListResourceBundle;

public class fcResource extends ListResourceBundle {
    /**
     * Holds only a few of the platform's messages; getString on any other key throws
     * MissingResourceException.
     */
    private static final Object[][] CONTENTS = {
        { "7", "The object {0} has not been stored." },
        { "20", "The value of {0} may be at most {1} characters long." },
        { "22", "The value of {0} cannot be null." },
        { "35", "The value of {0} must be of type {1}." },
        { "36", "The value of {0} cannot be changed once the object is stored." },
        { "41", "The link {0} is a duplicate of another link in the same import." },
        { "42", "The link {0} already exists." },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
