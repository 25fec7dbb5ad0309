// Stand-in for the platform's resource bundle that falls back to a parent bundle set at run time.
package wt.util.resource;

import java.util.ResourceBundle;

public abstract class NestableListResourceBundle extends WTListResourceBundle {

    public void setParentResource(ResourceBundle parent) {
        setParent(parent);
    }
}
