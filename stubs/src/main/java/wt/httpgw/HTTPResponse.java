// Stand-in for the platform's HTTP gateway response: status, headers and a body the gateway sends once the call returns.
package wt.httpgw;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPResponse {

    private int status = 200;
    private String statusMessage;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setDateHeader(String name, long date) {
        headers.put(name, java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                .format(java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(date), java.time.ZoneOffset.UTC)));
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus(int status, String message) {
        this.status = status;
        this.statusMessage = message;
    }

    public OutputStream getOutputStream() {
        return body;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body.toByteArray();
    }
}
