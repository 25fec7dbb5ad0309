// Stand-in for the platform's privileged access to the client's system properties (asks the user, with a reason, where a sandbox needs it).
package wt.security;

import java.awt.Frame;
import java.util.Properties;

public class PropAccess {

    private String reason;

    public static PropAccess getPropAccess(Frame parent) {
        return new PropAccess();
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Properties getSystemProperties() {
        return System.getProperties();
    }

    public String getSystemProperty(String key) {
        return System.getProperty(key);
    }
}
