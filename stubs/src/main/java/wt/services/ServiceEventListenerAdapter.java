// Stand-in for the platform's keyed event listener that a service registers under its own name.
package wt.services;

import wt.events.KeyedEventListenerAdapter;

public class ServiceEventListenerAdapter extends KeyedEventListenerAdapter {

    private final String serviceName;

    public ServiceEventListenerAdapter(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + serviceName + "]";
    }
}
