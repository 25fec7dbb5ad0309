// Stand-in for the platform's boot utilities: the client's local boot properties, found on the class path.
package wt.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class BootUtilities {

    private static final String BOOT_PROPERTIES = "wt/boot/boot.properties";

    /** Where the local boot properties are (inside the boot jar when it is installed), or null. */
    public static URL findLocalBootProperties() {
        return BootUtilities.class.getClassLoader().getResource(BOOT_PROPERTIES);
    }

    /** The local boot properties; empty when there are none. */
    public static Properties getLocalBootProperties() {
        Properties properties = new Properties();
        URL url = findLocalBootProperties();
        if (url != null) {
            try (InputStream in = url.openStream()) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + url, e);
            }
        }
        return properties;
    }
}
