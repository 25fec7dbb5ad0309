package wt.content;

import java.io.IOException;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Stores the files of a posted multipart stream as secondary content of a holder.
 */
public class ContentHTTPStreamHelper {

    /** Each file becomes new secondary content of the holder; a file of the same name is replaced. */
    public static void processContentStream(ContentHolder holder, ContentHTTPStream contentStream) throws WTException, IOException {
        while (contentStream.nextFile()) {
            ApplicationData data = ApplicationData.newApplicationData(holder);
            try {
                data.setFileName(ContentServerHelper.getFileName(contentStream.getFilePath()));
                data.setUploadedFromPath(contentStream.getFilePath());
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
            ContentServerHelper.service.updateContent(holder, data, contentStream.getStream(), true);
        }
    }
}
