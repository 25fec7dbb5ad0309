package wt.content;

import java.io.IOException;
import java.io.ObjectInput;

/**
 * Reads the content operation that older stream layouts of content holders carry.
 */
public class HttpContentOperationWrappers {

    /** The next object of the stream, as a content operation; anything else reads as none. */
    public static HttpContentOperation readObject(ObjectInput input) throws IOException, ClassNotFoundException {
        Object operation = input.readObject();
        return (operation instanceof HttpContentOperation) ? (HttpContentOperation) operation : null;
    }
}
