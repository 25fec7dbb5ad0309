package wt.content;

import wt.fc.WTObject;

/**
 * A content format: its name and the MIME type its content is served with.
 */
public class DataFormat extends WTObject {

    static final long serialVersionUID = 1;

    private String formatName;
    private String mimeType;

    public DataFormat(String formatName, String mimeType) {
        this.formatName = formatName;
        this.mimeType = mimeType;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getMimeType() {
        return mimeType;
    }
}
