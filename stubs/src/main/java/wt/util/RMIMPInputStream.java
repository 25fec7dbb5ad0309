// Stand-in for the platform's multipart reader over content sent by a remote call: a vector holding the stream and its boundary.
package wt.util;

import java.io.InputStream;
import java.util.Vector;

public class RMIMPInputStream extends MPInputStream {

    public RMIMPInputStream(Vector content) {
        super(first(content, InputStream.class), first(content, String.class));
    }

    private static <T> T first(Vector content, Class<T> type) {
        for (Object o : content) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        throw new IllegalArgumentException("The content holds no " + type.getSimpleName());
    }
}
