package wt.content;

import wt.fc.Persistable;

/**
 * Where the bytes of a piece of content are stored.
 */
public interface Streamed extends Persistable {

    long getStreamId();
}
