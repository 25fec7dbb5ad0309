/*
 * Holds the folder path that an object left when it was moved and renders it as one localized
 * line.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.util.WTException;

/**
 * Records the folder an object was moved from.
 */
@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {
        @GeneratedProperty(name = "fromFolderPath", type = String.class, javaDoc = "Folder path before the move.",
                constraints = @PropertyConstraints(upperLimit = 4000)) })
public class MoveEventInfo extends _MoveEventInfo {
    static final long serialVersionUID = 1L;

    // Runs initialize on the new instance before returning it.
    public static MoveEventInfo newMoveEventInfo() throws WTException {
        MoveEventInfo instance = new MoveEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        // Returns empty text when there is no path; otherwise the FROM_FOLDER_PATH message with
        // the path as its argument.
        return getFromFolderPath() == null ? "" : displayLine(eventinfoResource.FROM_FOLDER_PATH, getFromFolderPath());
    }
}
