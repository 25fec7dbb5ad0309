/*
 * Holds the name of the downloaded file and renders it as one localized line.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.util.WTException;

/**
 * Records the name of the file that was downloaded.
 */
@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {
        @GeneratedProperty(name = "streamDataFilename", type = String.class, javaDoc = "Name of the downloaded file.") })
public class DownloadEventInfo extends _DownloadEventInfo {
    static final long serialVersionUID = 1L;

    // Runs initialize on the new instance before returning it.
    public static DownloadEventInfo newDownloadEventInfo() throws WTException {
        DownloadEventInfo instance = new DownloadEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        // Returns empty text when there is no file name; otherwise the DOWNLOAD_FILENAME message
        // filled with the name as its only argument.
        return getStreamDataFilename() == null ? "" : displayLine(eventinfoResource.DOWNLOAD_FILENAME, getStreamDataFilename());
    }
}
