package wt.content;

import java.io.InputStream;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Where the bytes of a piece of content are stored.
 */
public interface Streamed extends Persistable {

    long getStreamId();

    InputStream retrieveStream() throws WTException;
}
