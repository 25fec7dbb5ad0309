package wt.clients.checker;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import wt.boot.BootUtilities;
import wt.security.FileAccess;
import wt.security.PropAccess;
import wt.util.WTMessage;

/**
 * This class sets the boot socket factory system properties from the remote boot properties and installs or updates
 * the boot jar as an extension of the JVM. <BR> Nothing is done if the client has already been configured, and the
 * user can be asked for approval before the jar is installed.
 *
 */
public class RMIConnectChecker extends Checkable {

	private static final String BOOT_PROPERTIES = "wt/boot/boot.properties";
	private static final String VERSION = "version";

	private static final String BOOT_SOCKET_FACTORY_PROPERTY = "wt.boot.socketFactory";
	private static final String POST_CHUNK_LENGTH_PROPERTY = "wt.boot.postChunkLength";
	private static final String CODEBASE_PROPERTY = "wt.server.codebase";

	private Frame parentFrame;
	private PropAccess propAccess;

	private FileAccess fileAccess;

	private Properties localJarProperties;
	private Properties remoteJarProperties;

	/**
	 * buffer size used when copying streams
	 */
	private static final int CP_BUFFER_SIZE = 8192;

	/**
	 * installing or overwriting the local jar file may ask for user approval
	 *
	 * @see Checkable#configureClient(boolean)
	 */
	@Override
	public void configureClient(boolean hasRan) {
		if (hasRan) {
			return;
		}

		setUpSecurityJarAccessObjects();

		// grab remote properties since both the socket factory and the install code need them
		remoteJarProperties = getRemoteJarProperties();

		setBootSocketFactoryProperties();

		boolean bootVersionCheck = "true".equals(properties.getProperty("bootVersionCheck"));
		boolean alwaysInstallBoot = !"false".equals(properties.getProperty("alwaysInstallBootJar"));

		if (alwaysInstallBoot || bootVersionCheck) {
			installExtension(!alwaysInstallBoot);
		}
	}

	private void setUpSecurityJarAccessObjects() {
		// get propaccess and fileaccess
		parentFrame = JOptionPane.getFrameForComponent(applet);

		propAccess = PropAccess.getPropAccess(parentFrame);

		fileAccess = FileAccess.getFileAccess(parentFrame);
	}

	private void setBootSocketFactoryProperties() {
		if (propAccess == null) {
			if (isVerbose()) {
				logMessage("No wt.security access objects; can't set boot socket factory");
			}
			return;
		}

		setPrivilegeRequestReason(rb.getString("17"));
		Properties systemProps = propAccess.getSystemProperties();
		String codeBase = applet.getCodeBase().toExternalForm();

		if (codeBase != null && systemProps.getProperty(CODEBASE_PROPERTY) == null) {
			systemProps.setProperty(CODEBASE_PROPERTY, codeBase);

			if (isVerbose()) {
				logMessage("Set system property: " + CODEBASE_PROPERTY + "=" + codeBase);
			}
		}

		if (remoteJarProperties == null) {
			// remote properties could not be read
			return;
		}

		// check remote properties for boot socket factory properties
		String factoryServerName = BOOT_SOCKET_FACTORY_PROPERTY + "." + applet.getCodeBase().getHost();
		String factory = remoteJarProperties.getProperty(factoryServerName);
		String defaultFactory = remoteJarProperties.getProperty(BOOT_SOCKET_FACTORY_PROPERTY);
		String chunkLength = remoteJarProperties.getProperty(POST_CHUNK_LENGTH_PROPERTY);

		if (factory == null && defaultFactory == null && chunkLength == null) {
			// no properties specified
			return;
		}

		// Trim if not null
		factory = (factory == null) ? null : factory.trim();
		defaultFactory = (defaultFactory == null) ? null : defaultFactory.trim();
		chunkLength = (chunkLength == null) ? null : chunkLength.trim();

		if (factory != null) {
			// properties of the form:
			// wt.boot.socketFactory.<HOST_SERVER_NAME>=<FACTORY_CLASS_NAME>
			systemProps.setProperty(factoryServerName, factory);
		} 
		
		if (defaultFactory != null) {
			systemProps.setProperty(BOOT_SOCKET_FACTORY_PROPERTY, defaultFactory);
		}

		// the chunk length is ignored if a system property with the same name is already set
		if (chunkLength != null && systemProps.getProperty(POST_CHUNK_LENGTH_PROPERTY) == null) {
			systemProps.setProperty(POST_CHUNK_LENGTH_PROPERTY, chunkLength);
		}
	}

	private void installExtension(boolean updateOnly) {

		if (propAccess == null || fileAccess == null) {
			if (isVerbose()) {
				logMessage("No wt.security access objects; can't install boot jar");
			}
			return;
		}

		// get install.jar
		setPrivilegeRequestReason(rb.getString("14"));

		String jarName = properties.getProperty("install.jar", "install/boot.jar");
		// See if there is already an local boot.jar.
		URL loc = BootUtilities.findLocalBootProperties();
		if (isVerbose()) {
			logMessage("Local boot properties found at URL: " + loc);
		}

		if (loc == null || !(loc.toString().startsWith("jar:file:"))) {
			if (updateOnly) {
				if (isVerbose()) {
					logMessage("Only updating and no local boot jar found");
				}
				return;
			}

			if (!userConfirms(false)) {
				return;
			}

			// local.jar only used once to build install file name, no need to store
			// locally
			String install_jar_local = properties.getProperty("install.jar.local", null);

			if (install_jar_local == null) {
				int last = jarName.lastIndexOf('/');
				if (last >= 0)
					install_jar_local = jarName.substring(last + 1);
				else
					install_jar_local = jarName;
			}

			ArrayList extensionDirList = null;
			String[] extensionDirs = null;

			String extensionDirsProp = propAccess.getSystemProperty("java.ext.dirs");
			if (extensionDirsProp != null) {
				extensionDirList = new ArrayList(1);
				StringTokenizer st = new StringTokenizer(extensionDirsProp, File.pathSeparator);

				// just take the first one
				if (st.hasMoreTokens()) {
					extensionDirList.add(st.nextToken());
				}

				extensionDirs = new String[extensionDirList.size()];
				extensionDirs = (String[]) extensionDirList.toArray(extensionDirs);
			}

			// Loop over the extension dirs, trying to install the jar
			if (extensionDirs != null) {
				for (int i = 0; i < extensionDirs.length; i++) {
					String extDir = extensionDirs[i];
					File toFile = new File(extDir, install_jar_local);
					if (install(jarName, toFile, false))
						return;
				}
			}
		} else {
			// Check local and remote properties, continue only if necessary.
			if (remoteJarProperties == null) {
				if (isVerbose()) {
					logMessage("Could not read remote boot properties, so assume local boot jar is up-to-date");
				}
				return;
			}

			localJarProperties = BootUtilities.getLocalBootProperties();

			boolean newerAvailable = checkVersions();

			if (!newerAvailable) {
				if (isVerbose()) {
					logMessage("Local boot jar is up to date");
				}
				return;
			}

			// Update existing local jar.
			String loc_string = loc.toString();
			File localJar = getFileFromFileURIString(
					loc_string.substring("jar:".length(), loc_string.lastIndexOf('!')));
			if (isVerbose()) {
				logMessage("Existing local boot jar file: " + localJar);
			}
			if (localJar != null && userConfirms(true)) {
				logMessage("Updating existing boot jar: " + localJar);
				install(jarName, localJar, true);
			}
		}
	}

	private void setPrivilegeRequestReason(String reason) {
		if (propAccess != null) {
			propAccess.setReason(reason);
		}
		if (fileAccess != null) {
			fileAccess.setReason(reason);
		}
	}

	private File getFileFromFileURIString(String url) {
		try {
			return new File(new URI(url));
		} catch (Exception ex) {
			if (isVerbose()) {
				logMessage("Failed to construct file from URI string: " + url);
			}

			logException(ex);
			return null;
		}
	}

	private boolean userConfirms(boolean updatingExistingJar) {
		// asks the user if he wants to install extension
		boolean install = true;
		if ("true".equals(properties.getProperty("showSeparateConfirmDialog"))) {
			String message;

			if (updatingExistingJar)
				message = WTMessage.getLocalizedMessage(RESOURCE, "10", (Object[]) null, locale);
			else
				message = WTMessage.getLocalizedMessage(RESOURCE, "3", (Object[]) null, locale);
			String title = WTMessage.getLocalizedMessage(RESOURCE, "4", (Object[]) null, locale);

			int selectedOption = JOptionPane.showConfirmDialog(parentFrame, message, title,
					JOptionPane.OK_CANCEL_OPTION);

			install = (selectedOption == JOptionPane.OK_OPTION);
		}

		setPrivilegeRequestReason(rb.getString(updatingExistingJar ? "16" : "15"));
		return install;
	}

	/**
	 * The installation tries to install the extension at the given location
	 *
	 * @param jarName boot jar path remotely
	 * @param file    local boot.jar extension to be installed to
	 * @return true if the extension was installed correctly, false otherwise
	 */
	private boolean install(String jarName, File file, boolean updateExisting) {

		boolean installed = false;

		if (isVerbose()) {
			logMessage("installing [" + jarName + "] to [" + file.getAbsolutePath() + "]...");
		}

		// make sure install directory exists
		File installDir = file.getParentFile();

		boolean fileExists = fileAccess.exists(file);

		if (!fileExists && !fileAccess.exists(installDir)) {
			fileAccess.mkdirs(installDir);
		}

		// make sure we can write to extension directory and install jar
		if (!fileAccess.canWrite(installDir) || (fileExists && !fileAccess.canWrite(file))) {
			logMessage("can not write to " + file.getAbsolutePath());
			return installed;
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(168960);

			InputStream in = getRemoteJarInputStream(jarName);
			cp(in, baos);
			byte[] buf = baos.toByteArray();
			if (isVerbose()) {
				logMessage("copying jar from internal buffer to " + file);
			}
			try (FileOutputStream fos = fileAccess.getFileOutputStream(file)) {
				fos.write(buf);
			}

			installed = true;
			logMessage("boot jar installed successfully to " + file);

		} catch (Exception e) {
			if (!installed) {
				logMessage("boot jar installation failed at " + file.getAbsolutePath());
			}
			logException(e);
		}
		return installed;
	}

	/**
	 * copies buffered data from one stream to another, closing both
	 *
	 * @param in  - input stream
	 * @param out -output stream
	 */
	private static void cp(InputStream in, OutputStream out) throws IOException {
		try {
			try {
				byte[] buf = new byte[CP_BUFFER_SIZE];
				int len;
				while ((len = in.read(buf, 0, CP_BUFFER_SIZE)) != -1)
					out.write(buf, 0, len);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private InputStream getRemoteJarInputStream(String filePath) throws IOException {

		if (isVerbose()) {
			logMessage("ClassLoader lookup for: " + filePath);
		}
		// Check the default ClassLoader before using the applet codebase.
		InputStream is = getClass().getClassLoader().getResourceAsStream(filePath);

		if (is == null) {
			URL url = new URL(applet.getCodeBase().toString() + filePath);
			if (isVerbose()) {
				logMessage("ClassLoader lookup failed, using getCodeBase() url for: " + url.toString());
			}
			URLConnection urlc = url.openConnection();
			urlc.setUseCaches(true);
			urlc.connect();
			is = new BufferedInputStream(urlc.getInputStream());
		}
		return is;

	}

	private Properties getRemoteJarProperties() {

		Properties rjp;

		try {
			rjp = getRemoteJarProperties(applet.getCodeBase());
		} catch (IOException ioe) {
			if (isVerbose()) {
				logMessage("Failed to get remote boot properties");
			}
			logException(ioe);
			return null;
		}

		return rjp;
	}

	private Properties getRemoteJarProperties(URL codebase) throws IOException {

		URL url = new URL(codebase.toString() + BOOT_PROPERTIES);
		if (isVerbose()) {
			logMessage("Getting remote package properties from " + url.toExternalForm());
		}
		Properties properties = new Properties();
		URLConnection urlConnection = url.openConnection();
		try {
			urlConnection.setUseCaches(true);
			urlConnection.connect();
			try (InputStream is = new BufferedInputStream(urlConnection.getInputStream())) {
				properties.load(is);
			}
		} finally {
			if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
		}
		return properties;
	}

	private boolean checkVersions() {

		boolean newerFound = false;

		String localVersion = localJarProperties.getProperty(VERSION);
		if (localVersion == null)
			localVersion = "0";
		String remoteVersion = remoteJarProperties.getProperty(VERSION);

		if (isVerbose()) {
			logMessage("checkVersions(): " + "local " + localVersion + " remote " + remoteVersion);
		}

		try {
			int lv = Integer.parseInt(localVersion);
			int rv = Integer.parseInt(remoteVersion);
			if (rv > lv) {
				newerFound = true;
			}
		} catch (Exception ex) {
			// Version numbers are not in the expected format; treat the remote version as not newer.

			if (isVerbose()) {
				logException(ex);
			}
		}

		return newerFound;
	}

	/**
	 * This is a primitive test driver.
	 */
	public static void main(String[] args) {
		RMIConnectChecker rmiChecker = new RMIConnectChecker();

		// for now, make verbose true
		rmiChecker.setVerbose(true);

		rmiChecker.configureClient(false);
	}

}
