package wt.cache;

import javax.management.NotCompliantMBeanException;

import wt.jmx.core.SelfAwareMBean;

/**
 * The JMX monitor of one cache: its name, kind, size and maximum size.
 */
public abstract class AbstractCacheMonitor extends SelfAwareMBean implements CacheMonitorMBean {

   /** The kind of cache watched: a CacheManager's cache or a generic map cache. */
   public enum MonitorType { CACHE_MANAGER, GENERIC }

   private final String name;
   private final MonitorType type;

   protected AbstractCacheMonitor(String name, MonitorType type) throws NotCompliantMBeanException {
      super(CacheMonitorMBean.class);
      this.name = name;
      this.type = type;
   }

   public String getName() {
      return name;
   }

   public String getMonitorType() {
      return type.name();
   }

   @Override
   protected String getMBeanName() {
      return name;
   }
}
