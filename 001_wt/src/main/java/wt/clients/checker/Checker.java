package wt.clients.checker;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Client-side clienttype initialization manager. Runs clienttype-specific configuration objects configured in
 * checker.properties.
 *
 */
public class Checker implements CheckerLog {

	/**
	 * loaded from checker.properties
	 */
	private Properties properties;
	/**
	 * live in loaded system
	 */
	private Applet applet;
	/**
	 * live in loaded system
	 */
	private Locale locale;
	/**
	 * read from the "verbose" property in checker.properties
	 */
	private final boolean verbose;
	/**
	 * set of prepared checkable objects
	 */
	private ArrayList<Checkable> checkables;
	/**
	 * logger for messages and exceptions
	 */
	private CheckerLog log;
	/**
	 * set once configureClient() has run in this JVM; passed on to the checkables
	 */
	private static boolean hasRan = false;

	/**
	 * Creates a checker for the given applet and loads checker.properties.
	 *
	 * @param applet
	 */
	public Checker(Applet applet) {
		this.applet = applet;
		locale = applet.getLocale();

		// load checker.properties
		boolean loadedProperties = false;
		properties = new Properties();
		try (InputStream is = getRemoteResourceAsStream("wt/clients/checker/checker.properties")) {
			if (is != null) {
				properties.load(is);
				loadedProperties = true;
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}

		if (!loadedProperties) {
			// Couldn't load from the codebase; fall back to the classpath
			try (InputStream is = getClass().getClassLoader().getResourceAsStream("wt/clients/checker/checker.properties")) {
				if (is != null) {
					properties.load(is);
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}

		// initialize from properties
		verbose = "true".equalsIgnoreCase(properties.getProperty("verbose"));
	}

	/**
	 * provide outside logging for messages and exceptions
	 *
	 * @param log
	 */
	public void setLogger(CheckerLog log) {
		this.log = log;
	}

	@Override
	public void logException(Exception ex) {
		if (log == null) {
			ex.printStackTrace();
		} else {
			log.logException(ex);
		}
	}

	@Override
	public void logMessage(String message) {
		if (log == null) {
			System.out.println(message);
		} else {
			log.logMessage(message);
		}
	}

	/**
	 * gets if the checker is / should be fairly verbose about what its doing
	 *
	 * @return the verbosier
	 */
	public boolean isVerbose() {
		return verbose;
	}

	public Iterator getCheckables() {
		if (checkables == null) {
			checkables = new ArrayList<>();
			if (verbose) {
				System.out.println("checker.properties");
				properties.list(System.out);
				System.out.println();
			}
			getCheckableKeyToClassMap().forEach((key, className) -> {
				if (verbose) {
					System.out.println("loading checkable: " + key + " = " + className);
				}
				try {
					Checkable c = (Checkable) Class.forName(className).newInstance();

					// live in loaded systems
					c.setApplet(applet);
					c.setLocale(locale);
					c.setLogger(this);

					// initialization properties
					if ("true".equals(properties.getProperty("silent"))) {
						c.setSilent(true);
					}
					c.setVerbose(verbose);

					// create properties for the checkable from all properties pertaining to the key
					String keyPrefix = key.substring("checkable.".length());
					Properties props = new Properties();
					for (Enumeration e = this.properties.propertyNames(); e.hasMoreElements(); ) {
						String e_key = (String) e.nextElement();
						if (e_key.startsWith(keyPrefix + '.')) {
							props.put(e_key.substring(keyPrefix.length() + 1, e_key.length()),
									this.properties.getProperty(e_key));
						}
					}
					c.setProperties(props);
					checkables.add(c);

				} catch (Exception x) {
					logException(x);
				}
			});
		}

		return checkables.iterator();
	}

	/**
	 * gets a remote resource as a stream, resolved against the applet's code base.
	 *
	 * @param filePath resource path relative to the code base
	 */
	private InputStream getRemoteResourceAsStream(String filePath) throws IOException {
		URL url = new URL(applet.getCodeBase().toString() + filePath);
		URLConnection urlc = url.openConnection();
		urlc.setUseCaches(true);
		urlc.connect();
		InputStream is = new BufferedInputStream(urlc.getInputStream());
		return is;
	}

	/**
	 * Gets the key to class map of Checkable implementations to be loaded from checker.properties.
	 *
	 * @return Flat sorted map of key string to class name string.
	 */
	private Map<String, String> getCheckableKeyToClassMap() {
		TreeMap<String, String> map = new TreeMap<>();
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if (key.startsWith("checkable.")) {
				map.put(key, properties.getProperty(key));
			}
		}
		return map;
	}

	/**
	 * runs all Checkables, configuring the client.
	 */
	public void configureClient() {
		for (Iterator it = getCheckables(); it.hasNext(); ) {
			Checkable checkable = (Checkable) it.next();
			checkable.configureClient(hasRan);
		}

		hasRan = true;
	}

}
