// Stand-in for the platform's replication messages.
package com.ptc.windchill.enterprise.replication;

import java.util.ListResourceBundle;

public class replicationResource extends ListResourceBundle {

    protected Object[][] getContents() {
        // Only this key is defined here; any other key throws MissingResourceException.
        return new Object[][] { { "ERR_TARGET_VAULT_NOT_ADDED", "The replication rule has no target vault; add a vault to it first." } };
    }
}
