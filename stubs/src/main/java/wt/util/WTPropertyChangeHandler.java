// Stand-in for the platform's listener that reacts when chosen site properties change.
package wt.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Objects;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Calls handleChange once per event when old is null or any significant property's value differs.
 */
public abstract class WTPropertyChangeHandler implements PropertyChangeListener {

    private final Logger logger;

    protected WTPropertyChangeHandler(Logger logger) {
        this.logger = logger;
    }

    protected abstract Collection<String> getSignificantPropertyNames();

    protected abstract void handleChange(WTProperties props);

    public void propertyChange(PropertyChangeEvent evt) {
        Properties old = (Properties) evt.getOldValue();
        WTProperties now = (WTProperties) evt.getNewValue();
        for (String name : getSignificantPropertyNames()) {
            if (old == null || !Objects.equals(old.getProperty(name), now.getProperty(name))) {
                logger.debug("Property changed: " + name);
                handleChange(now);
                return;
            }
        }
    }
}
