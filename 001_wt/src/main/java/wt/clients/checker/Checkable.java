package wt.clients.checker;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * One clienttype-specific configuration step run by the Checker; its properties are the
 * checker.properties entries under its key. Run without an applet (a test driver), the code base is
 * taken from the wt.server.codebase system property.
 *
 */
public abstract class Checkable implements CheckerLog {

	protected static final String RESOURCE = "wt.clients.checker.checkerResource";

	protected Applet applet = new CodeBaseApplet();
	protected Locale locale = Locale.getDefault();
	protected ResourceBundle rb = ResourceBundle.getBundle(RESOURCE, locale);
	protected Properties properties = new Properties();

	private CheckerLog log;
	private boolean verbose;
	private boolean silent;

	/**
	 * configures the client
	 *
	 * @param hasRan true once the checkers have run in this JVM
	 */
	public abstract void configureClient(boolean hasRan);

	public void setApplet(Applet applet) {
		this.applet = applet;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		rb = ResourceBundle.getBundle(RESOURCE, locale);
	}

	public void setLogger(CheckerLog log) {
		this.log = log;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public void logMessage(String message) {
		if (log == null) {
			System.out.println(message);
		} else {
			log.logMessage(message);
		}
	}

	@Override
	public void logException(Exception ex) {
		if (log == null) {
			ex.printStackTrace();
		} else {
			log.logException(ex);
		}
	}

	/**
	 * The applet of a run without a browser: its code base is the wt.server.codebase system property
	 * (the current directory when unset).
	 */
	private static final class CodeBaseApplet extends Applet implements AppletStub {

		CodeBaseApplet() {
			setStub(this);
		}

		@Override
		public URL getCodeBase() {
			try {
				String codeBase = System.getProperty("wt.server.codebase");
				return codeBase != null ? new URL(codeBase) : new java.io.File("").getAbsoluteFile().toURI().toURL();
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public URL getDocumentBase() {
			return getCodeBase();
		}

		@Override
		public String getParameter(String name) {
			return null;
		}

		@Override
		public AppletContext getAppletContext() {
			return null;
		}

		@Override
		public void appletResize(int width, int height) {
		}
	}
}
