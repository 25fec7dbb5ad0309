// Stand-in for the platform's client refresh service: listeners registered with it are told to refresh their views.
package wt.clients.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RefreshService {

    private static final RefreshService SERVICE = new RefreshService();

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static RefreshService getRefreshService() {
        return SERVICE;
    }

    public void addRefreshListener(Runnable listener) {
        listeners.add(listener);
    }

    public void dispatchRefresh() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
