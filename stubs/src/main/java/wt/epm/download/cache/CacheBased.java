// Stand-in for the platform's base of neutral data read through the caches of a download.
package wt.epm.download.cache;

import java.util.HashMap;
import java.util.Map;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public abstract class CacheBased {

    /** The objects being downloaded. */
    private WTCollection objects = new WTArrayList();
    /** One handler of each kind, shared by the neutral data of one download. */
    private Map<Class, Object> handlers = new HashMap<>();

    /** The objects of the download this neutral data reads. */
    public void setObjects(WTCollection objects) {
        this.objects = objects;
        this.handlers = new HashMap<>();
    }

    /** Reads through the same download (objects and caches) as the other neutral data. */
    public void setCacheSource(CacheBased source) {
        this.objects = source.objects;
        this.handlers = source.handlers;
    }

    /** The cache handler of the class for this download, made on first use over the download's objects. */
    public Object getCacheHandler(Class handlerClass) throws WTException {
        Object handler = handlers.get(handlerClass);
        if (handler == null) {
            try {
                handler = handlerClass.getDeclaredConstructor(WTCollection.class).newInstance(objects);
            } catch (ReflectiveOperationException e) {
                throw new WTException(e);
            }
            handlers.put(handlerClass, handler);
        }
        return handler;
    }
}
