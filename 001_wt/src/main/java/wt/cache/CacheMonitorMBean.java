package wt.cache;

/**
 * What a cache monitor shows over JMX.
 */
public interface CacheMonitorMBean {

   String getName();

   String getMonitorType();

   long getSize();

   long getMaximumSize();
}
