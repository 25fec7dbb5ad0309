// Stand-in for the platform's life cycle helper: the life cycle template each object follows.
package wt.lifecycle;

import java.util.Map;
import java.util.WeakHashMap;

import wt.util.WTException;

public class LifeCycleHelper {

    private static final Map<LifeCycleManaged, LifeCycleTemplateReference> TEMPLATES = new WeakHashMap<>();

    /** Sets the template the object follows from now on. */
    public static synchronized LifeCycleManaged setLifeCycle(LifeCycleManaged object, LifeCycleTemplateReference template) throws WTException {
        TEMPLATES.put(object, template);
        return object;
    }
}
