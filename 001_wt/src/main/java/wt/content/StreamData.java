/*
 * Holds content bytes in memory and serves them as a fresh stream on each call, numbering each
 * instance from a class-wide counter.
 */
package wt.content;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import wt.fc.WTObject;

/**
 * Content bytes kept in the database with the content.
 */
public class StreamData extends WTObject implements Streamed {
    static final long serialVersionUID = 1;

    /**
     * A shared counter, read and bumped under the class lock so two instances in one JVM never get
     * the same id; the first instance gets 1.
     */
    private static long lastStreamId;

    private final long streamId;
    private final byte[] bytes;

    public StreamData(byte[] bytes) {
        this.bytes = bytes;
        synchronized (StreamData.class) {
            streamId = ++lastStreamId;
        }
    }

    public long getStreamId() {
        return streamId;
    }

    /**
     * Each call starts a new stream at byte 0.
     */
    public InputStream retrieveStream() {
        return new ByteArrayInputStream(bytes);
    }

    long getSize() {
        return bytes.length;
    }
}
