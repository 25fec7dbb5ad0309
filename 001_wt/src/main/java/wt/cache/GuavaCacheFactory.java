package wt.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ForwardingConcurrentMap;

import java.io.IOException;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.NotCompliantMBeanException;

import org.apache.log4j.Logger;

import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.log4j.LogR;
import wt.util.WTProperties;

/**
 * {@link GuavaCacheFactory}s are used to easily get Guava's {@link Cache} implementation and integrate JMX monitoring.
 * Caches will not be monitored unless the value of {@link #createMBeans} is <code>true</code>.
 */
public class GuavaCacheFactory<K, V> extends CacheFactory<K, V> {
	private static final Logger logger = LogR.getLogger(GuavaCacheFactory.class.getName());

	public GuavaCacheFactory(String fullName, String shortName, boolean createMBeans) {
		this.fullName = fullName;
		this.shortName = shortName;
		this.createMBeans = createMBeans;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CacheIfc<K, V> newCache(int maxCacheSize) {
		// One-element arrays serve as out-parameters filled in by getCacheBuilder.
		int[] maximumSizeSet = new int[] { maxCacheSize };
		String[] cacheSpecSet = new String[1];
		CacheBuilder<K, V> builder = getCacheBuilder(maximumSizeSet, cacheSpecSet);
		if (logger.isDebugEnabled()) {
			// The spec may be null when no spec is configured and the size is not positive.
			logger.debug("Creating cache, " + shortName + ": " + cacheSpecSet[0]);
		}

		Cache<K, V> cache = builder.build();
		// The MBean is null when monitoring is off.
		return wrapCache(cache, (createMBeans
			? createAndRegisterMBean(cache, maximumSizeSet[0], cacheSpecSet[0])
			: null));
	}

	/**
	 * Gets a {@link CacheBuilder} that can be used to produce a cache either from a spec string or the specified
	 * maximum size.
	 *
	 * @param maximumSize a passed in maximum size to use if there's no spec; if there is a spec, the size will
	 *     be overwritten with the maximum size from the spec
	 * @param spec an array to populate the spec string; set to null if there's no spec and no positive size
	 */
	protected CacheBuilder<K, V> getCacheBuilder(int[] maximumSize, String[] spec) {
		String guavaSpec = getCacheBuilderSpec();
		CacheBuilder<K, V> builder;
		if (guavaSpec != null) {
			// The cast through a wildcard type allows the unchecked cast from the Object-typed
			// builder.
			builder = (CacheBuilder<K, V>) (CacheBuilder<?, ?>) CacheBuilder.from(guavaSpec);

			// -1 when the spec has no maximumSize or its value is not an integer; the spec is
			// still used.
			int size = getMaximumSize(guavaSpec);
			maximumSize[0] = size;
		}
		else {
			builder = (CacheBuilder<K, V>) (CacheBuilder<?, ?>) CacheBuilder.newBuilder();

			int size = maximumSize[0];
			// A size of 0 or less leaves the cache unbounded and the spec null.
			if (size > 0) {
				builder.maximumSize(size);

				int capacity = getInitialCapacity(shortName, size);
				builder.initialCapacity(capacity);

				int concurrency = getConcurrencyLevel(shortName);
				builder.concurrencyLevel(concurrency);

				// For example, a size of 500 yields
				// "maximumSize=500,initialCapacity=<capacity>,concurrencyLevel=<level>".
				guavaSpec = "maximumSize=" + size + ",initialCapacity=" + capacity + ",concurrencyLevel=" + concurrency;
			}
		}

		if (createMBeans) {
			// Stats are recorded only when a monitor will read them.
			builder.recordStats();
		}

		spec[0] = guavaSpec;
		return builder;
	}

	/**
	 * Gets the cache spec, if configured.
	 */
	protected String getCacheBuilderSpec() {
		try {
			WTProperties properties = WTProperties.getLocalProperties();
			// For short name "Foo" this is "wt.cache.Foo.guava.spec"; the server-type key is
			// listed before the plain one.
			String name = "wt.cache." + shortName + ".guava.spec";
			String spec = getProperty(properties, null, new String[] {
				addServerTypeToPropKey(name),
				name
			});
			return MBeanUtilities.cleanupString(spec, null);
		}
		catch (IOException e) {
			// A read failure falls back to the size-based builder.
			logger.error("Failed to read WTProperties", e);
			return null;
		}
	}

	/** Splits the spec. */
	private static final Pattern specDelimiterPattern = Pattern.compile("\\s*,\\s*");

	/** Gets the numeric value of {@code maximumSize}, if it exists. */
	private static final Pattern maximumSizeNameValuePattern = Pattern.compile("maximumSize\\s*=\\s*(.*)");

	protected final String fullName;
	protected final String shortName;
	protected final boolean createMBeans;

	/**
	 * Gets a size from the spec for maximum size.
	 *
	 * @param spec the spec that may have the size
	 * @return the maximum size, or -1 if there's no value
	 */
	protected static int getMaximumSize(String spec) {
		int maximumSize = -1;
		// For example, "maximumSize = 100, expireAfterWrite=10m" splits into two pairs, and group
		// 1 of the first is "100".
		String[] nameValuePairs = specDelimiterPattern.split(spec);
		for (String namevalue : nameValuePairs) {
			Matcher valueMatcher = maximumSizeNameValuePattern.matcher(namevalue);
			if (valueMatcher.matches()) {
				String value = valueMatcher.group(1);
				try {
					// A parse failure keeps -1.
					maximumSize = Integer.parseInt(value);
				}
				catch (NumberFormatException e) {
					logger.debug("Failed to parse maximumSize string: " + value, e);
				}

				// No need to continue looking, even if the value could not be parsed.
				break;
			}
		}

		return maximumSize;
	}

	/**
	 * Creates and registers an MBean.
	 */
	private SelfAwareMBean createAndRegisterMBean(final Cache<K, V> cache, final int maximumSize, final String spec) {
		// Creation is deferred to a supplier handed to the superclass.
		return createAndRegisterMBean(() -> createMBean(cache, maximumSize, spec));
	}
	
	/**
	 * Creates a new Guava Cache MBean.
	 */
	protected SelfAwareMBean createMBean(Cache<K, V> cache, int maximumSize, String spec) throws NotCompliantMBeanException {
		return new GuavaCacheMonitor(fullName, getMonitorType(), cache, maximumSize, spec);
	}

	/**
	 * Wraps the cache. This is called on every new cache instance.
	 */
	protected CacheIfc<K, V> wrapCache(Cache<K, V> cache, SelfAwareMBean mbean) {
		return new CacheWrapper<K, V>(cache, mbean);
	}

	/**
	 * {@link CacheWrapper} implements {@link CacheIfc}, which allows us to attach
	 * {@link GuavaCacheMonitor} to report on cache stats.
	 */
	private static final class CacheWrapper<K, V> implements CacheIfc<K, V>, Manageable {

		private final Cache<K, V> cache;
		private final SelfAwareMBean mbean;
		private final ConcurrentMap<K, V> map;

		/** Constructs the object. */
		CacheWrapper(Cache<K, V> cache, SelfAwareMBean mbean) {
			this.cache = cache;
			this.mbean = mbean;
			this.map = new MapWrapper<K, V>(cache);
		}

		/** {@inheritDoc} */
		@Override
		public ConcurrentMap<K, V> asMap() {
			return map;
		}

		/**
		 * Forwards to the cache's map view, but reads entries through the cache itself.
		 */
		private static final class MapWrapper<K, V> extends ForwardingConcurrentMap<K, V> {
			private final Cache<K, V> cache;
			private final ConcurrentMap<K, V> originalMap;

			/** Constructor. */
			MapWrapper(Cache<K, V> cache) {
				this.cache = cache;
				// asMap() *does not* return a copy.
				this.originalMap = cache.asMap();
			}

			@Override
			protected ConcurrentMap<K, V> delegate() {
				// All other operations go to the live map view, so writes reach the cache.
				return originalMap;
			}

			/**
			 * getIfPresent records hit and miss counts for the monitor.
			 */
			@Override
			public V get(Object key) {
				// Read through the cache rather than its map view
				return cache.getIfPresent(key);
			}
		}

		/** {@inheritDoc} */
		@Override
		public SelfAwareMBean getMBean() {
			// Null when the factory was built without MBeans.
			return mbean;
		}

		/** {@inheritDoc} */
		@Override
		public String toString() {
			return cache.toString();
		}
	}
}
