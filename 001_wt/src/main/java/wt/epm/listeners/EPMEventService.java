package wt.epm.listeners;

/**
 * The CAD event service, reached through EPMEventServiceHelper.service.
 */
public interface EPMEventService {
}
