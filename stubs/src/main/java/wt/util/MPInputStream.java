// Stand-in for the platform's reader of the parts of a multipart stream with the given boundary.
package wt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a multipart stream at the delimiter CRLF--boundary; the constructor pushes back a CRLF so
 * a boundary opening the stream matches too. hasMoreObjectBodies on its first call skips to the
 * first delimiter, then drains the current part, ends on a "--" line or end of input, and reads
 * headers up to a blank line, adding Content-Disposition parameters unquoted. read stops at a
 * delimiter, pushing back a partial match.
 */
public class MPInputStream implements MPInputStreamIfc {

    private final PushbackInputStream in;
    private final byte[] delimiter;
    private final Map<String, String> headers = new HashMap<>();
    private String encoding = "UTF-8";
    private boolean inBody;
    private boolean partEnded;
    private boolean finished;
    private boolean started;

    public MPInputStream(InputStream in, String boundary) {
        this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        this.in = new PushbackInputStream(in, delimiter.length + 2);
        try {
            this.in.unread(new byte[] { '\r', '\n' });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean hasMoreObjectBodies() throws IOException {
        if (!started) {
            started = true;
            skipToFirstDelimiter();
        }
        byte[] skip = new byte[4096];
        while (inBody && read(skip, 0, skip.length) >= 0) {
            // the rest of the current part is skipped
        }
        if (finished) {
            return false;
        }
        String after = line();
        if (after == null || after.startsWith("--")) {
            finished = true;
            return false;
        }
        headers.clear();
        for (String h = line(); h != null && !h.isEmpty(); h = line()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = h.substring(colon + 1).trim();
                headers.put(name, value);
                if (name.equals("content-disposition")) {
                    for (String p : value.split(";")) {
                        int eq = p.indexOf('=');
                        if (eq > 0) {
                            headers.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
                        }
                    }
                }
            }
        }
        inBody = true;
        partEnded = false;
        return true;
    }

    private String line() throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == '\n') {
                int last = b.length() - 1;
                return last >= 0 && b.charAt(last) == '\r' ? b.substring(0, last) : b.toString();
            }
            b.append((char) c);
        }
        return b.length() == 0 ? null : b.toString();
    }

    public String getBodyHeader(String name) {
        return headers.get(name);
    }

    /** Reads body bytes up to the next delimiter. */
    public int read(byte[] buf, int off, int len) throws IOException {
        if (!inBody || partEnded) {
            return -1;
        }
        int n = 0;
        while (n < len) {
            int c = in.read();
            if (c < 0) {
                finished = true;
                partEnded = true;
                break;
            }
            if (c == delimiter[0] && matchesDelimiter(c)) {
                partEnded = true;
                inBody = false;
                break;
            }
            buf[off + n++] = (byte) c;
        }
        return n == 0 && partEnded ? -1 : n;
    }

    private void skipToFirstDelimiter() throws IOException {
        for (int c = in.read(); c >= 0; c = in.read()) {
            if (c == delimiter[0] && matchesDelimiter(c)) {
                return;
            }
        }
        finished = true;
    }

    private boolean matchesDelimiter(int first) throws IOException {
        byte[] rest = new byte[delimiter.length - 1];
        int got = 0;
        while (got < rest.length) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            rest[got++] = (byte) c;
            if (rest[got - 1] != delimiter[got]) {
                in.unread(rest, 0, got);
                return false;
            }
        }
        if (got < rest.length) {
            in.unread(rest, 0, got);
            return false;
        }
        return true;
    }

    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = read(buf, 0, buf.length); n >= 0; n = read(buf, 0, buf.length)) {
            out.write(buf, 0, n);
        }
        return out.toString(encoding);
    }
}
