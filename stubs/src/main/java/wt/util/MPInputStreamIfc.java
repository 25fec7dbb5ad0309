// Stand-in for the platform's interface of a reader of the parts of a multipart (form upload) stream.
package wt.util;

import java.io.IOException;

public interface MPInputStreamIfc {

    /** Moves to the next part; false when there is none. */
    boolean hasMoreObjectBodies() throws IOException;

    /** A header of the current part: "name" and "filename" of its Content-Disposition, or any header by lower-case name. */
    String getBodyHeader(String name);

    /** The rest of the current part as text. */
    String readString() throws IOException;

    /** Reads from the current part; -1 at its end. */
    int read(byte[] buf, int off, int len) throws IOException;

    void setEncoding(String encoding);
}
