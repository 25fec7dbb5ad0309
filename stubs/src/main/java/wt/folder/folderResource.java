// Stand-in for the platform's messages of the folder service.
package wt.folder;

import java.util.ListResourceBundle;

public class folderResource extends ListResourceBundle {
    private static final Object[][] CONTENTS = {
        { "40", "The location of the object could not be found." },
        { "41", "The cabinet of the object could not be found." },
        { "42", "The folder path of the object could not be found." },
    };

    protected Object[][] getContents() {
        return CONTENTS;
    }
}
