// Stand-in for the platform's exception of a configuration specification.
package wt.vc.config;

import wt.util.WTException;

public class ConfigException extends WTException {
   public ConfigException(String resource, String key, Object[] args) { super(resource, key, args); }
}
