// Stand-in for the platform's HTTP gateway request: the query string, the request's CGI properties ("cgi.path_info", "cgi.http_user_agent", ...) and the business data a POST phase leaves for the output phase.
package wt.httpgw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

public class HTTPRequest {

    /** What the POST phase of a gateway call hands to its output phase. */
    public Object bizData;

    private final String queryString;
    private final Properties cgi;
    private final InputStream body;

    public HTTPRequest(String queryString, Properties cgi, InputStream body) {
        this.queryString = queryString == null ? "" : queryString;
        this.cgi = cgi;
        this.body = body;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getProperty(String key) {
        return cgi.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return cgi.getProperty(key, defaultValue);
    }

    /** The request's character encoding (UTF-8 unless the content type names one). */
    public String getEncoding() {
        String type = cgi.getProperty("cgi.content_type", "");
        int charset = type.indexOf("charset=");
        return charset >= 0 ? type.substring(charset + 8).trim() : "UTF-8";
    }

    /** The query string's name=value pairs, decoded; a bare value is kept under "". */
    public Properties splitQueryString() {
        return split(queryString);
    }

    public boolean isUrlencodedContent() {
        return cgi.getProperty("cgi.content_type", "").startsWith("application/x-www-form-urlencoded");
    }

    /** The name=value pairs of a url-encoded body. */
    public Properties getFormData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            body.transferTo(out);
            return split(out.toString("ISO-8859-1"));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private Properties split(String pairs) {
        Properties p = new Properties();
        for (String pair : pairs.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.setProperty(eq < 0 ? "" : decode(pair.substring(0, eq)), decode(eq < 0 ? pair : pair.substring(eq + 1)));
            }
        }
        return p;
    }

    private String decode(String s) {
        try {
            return URLDecoder.decode(s, getEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
