// Stand-in for the platform's escaping of text for URLs and headers.
package wt.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class EncodingConverter {

    private EncodingConverter() {
    }

    /** Percent-escapes the UTF-8 bytes of the text that are not URL-safe. */
    public static String escape(String text) {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
