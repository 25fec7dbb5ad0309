package wt.content;

import java.io.IOException;

import wt.util.MPInputStreamIfc;

/**
 * The files of a multipart stream posted to a content holder: each body with a file name is one
 * file.
 */
public class ContentHTTPStream {

    private final MPInputStreamIfc stream;

    public ContentHTTPStream(MPInputStreamIfc stream) {
        this.stream = stream;
    }

    /** Moves to the next body that carries a file; false when there is none. */
    boolean nextFile() throws IOException {
        while (stream.hasMoreObjectBodies()) {
            String fileName = stream.getBodyHeader(ContentHttp.FILENAME_HDR);
            if (fileName != null && fileName.length() > 0)
                return true;
        }
        return false;
    }

    /** The path the current file was uploaded from. */
    String getFilePath() {
        return stream.getBodyHeader(ContentHttp.FILENAME_HDR);
    }

    MPInputStreamIfc getStream() {
        return stream;
    }
}
