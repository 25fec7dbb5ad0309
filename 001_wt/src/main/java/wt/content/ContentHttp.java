/*
 * Moves file content between HTTP clients and content holders. Uploads read multipart bodies into
 * application data under a tracked HTTP content operation. Views and downloads stream stored
 * content back, and a chaptered request gets every chapter as a multipart MIME reply. A static
 * initializer reads local properties once into static settings that the header helpers consult on
 * every request. Upload and download work runs inside a Transaction that locks the operation; on
 * failure, a separate transaction marks the operation failed. The stream-taking overloads of
 * saveContent and viewContent leave their result in request.bizData, which the matching overload
 * without a stream reads.
 */
package wt.content;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.container.batch.BatchContainer;
import wt.container.batch.BatchContainerFactory;
import wt.container.batch.TransactionContainer;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PersistenceHelper;
import wt.fv.ChapteredContentReadWriteDelegate;
import wt.fv.FvHelper;
import wt.fv.FvProperties;
import wt.fv.StoredItem;
import wt.fv.contentmover.LocalVaultItem;
import wt.fv.contentmover.RemoteVaultItem;
import wt.fv.master.MasterProperties;
import wt.fv.master.RemoteUploadInputStream;
import wt.fv.master.ReplicatedItem;
import wt.fv.uploadtocache.BackupedFile;
import wt.fv.uploadtocache.UploadToCacheConstants;
import wt.htmlutil.HTMLTemplate;
import wt.htmlutil.HtmlUtil;
import wt.htmlutil.TemplateName;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.httpgw.LanguagePreference;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pom.DBProperties;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.projmgmt.ProjMgmtHelper;
import wt.representation.RepresentationHelper;
import wt.util.EncodingConverter;
import wt.util.MPInputStream;
import wt.util.MPInputStreamIfc;
import wt.util.RMIMPInputStream;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Implements Externalizable and RemoteAccess but keeps no instance state: only a version id is
 * written and checked, and all behaviour is in static methods.
 */
public class ContentHttp implements Externalizable, RemoteAccess {

	/**
	 * Resource bundle name passed to every ContentException thrown here, together with the message
	 * key.
	 */
	private static final String RESOURCE = "wt.content.contentResource";
    private static final String CLASSNAME = ContentHttp.class.getName();

	@SuppressWarnings("unused")
	static final long serialVersionUID = 1L;

	/**
	 * Written by writeExternal and compared first by readVersion.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
     * Second id that readOldVersion accepts without reading anything more from the stream.
     */
    protected static final long OLD_FORMAT_VERSION_UID = 5118342768375907918L;
    public static final String CONTENT_TYPE_HDR = "Content-Type";
    public static final String FILENAME_HDR = "filename";
	public static final String NAME_HDR = "name";
	
        /**
         * Quoted chapter name written in each part header of a multipart chapter reply.
         */
        public static final String CHAPTER_NAME_HDR = "x-ptc-chapter-name";
        /**
         * Set alongside Content-Length on both single-file and multipart downloads, carrying the
         * same byte count.
         */
        public static final String PTC_CONTENT_LENGTH_HDR = "x-ptc-content-length";
        public static final String CONTENT_LENGTH_HDR = "Content-Length";
        
        /**
         * Content type of a chaptered reply; generateMultipartResponse appends ";boundary=" and
         * the random boundary.
         */
        public static final String MULTI_PART_CONTENT_TYPE_HDR_VALUE = "multipart/mixed";
        public static final String MULTI_PART_BODY_CONTENT_TYPE_HDR_VALUE = "x-ptc/x-part";
        /**
         * Request key that may repeat, one value per chapter to send; when it is absent or empty,
         * every chapter is sent.
         */
        public static final String DOWNLOAD_CHAPTER_NAME_KEY = "download-chapter";
        public static final String DOWNLOAD_DELEGATE_NAME_KEY = "delegate-name";
    
        /**
         * Only the presence of this key matters: any value, even an empty one, makes
         * isMultiChapterDownloadRequest return true.
         */
        public static final String CHAPTERED_DOWNLOAD_KEY = "chaptered-download";
    
        public static final String CRLF = "\r\n";
        /**
         * Dashes placed before the boundary in the closing delimiter and again after it.
         */
        private static final String BOUNDARY_PREFIX = "--";
        /**
         * Regex for a colon with optional whitespace on both sides, so "key : value" splits into
         * "key" and "value".
         */
        private static final String KEY_VALUE_SEPARATOR = "\\s*[:]\\s*";

	/**
	 * When true, the static initializer raises the "wt.content" logger to Level.ALL.
	 */
	private static boolean DEBUG = false;

	/**
	 * If set to true (the default) force the browser to use the download
	 * (as opposed to inline) view of content.
	 */
    private static boolean FORCE_DOWNLOAD = true;

	/**
	 * This is the defautl content type for pages that have called the
	 * method downloadContent(). Normally, this will at least cause the browser
	 * to show a capture dialog when trying to view a file.
	 */
	private static final String DOWNLOAD_CONTENT_TYPE;

	/**
	 * Configured content type for viewContent(). The response header itself
	 * always carries the value of ContentServerHelper.service.getMimeType().
	 */
    private static final String VIEW_CONTENT_TYPE;

	/**
	 * Only consulted by addCacheStatement, where it must be true together with an IE user agent
	 * before any cache header is sent.
	 */
	private static final boolean SUN_ONE;
	/**
	 * Makes non-IE clients get the same Content-Disposition header that IE clients get in
	 * addForceContentInfoToResponse and downloadContent.
	 */
	private static boolean NAMEFIX = false;
	private static Logger logger = LogR.getLogger("wt.content");
	/**
	 * Substrings matched against the user agent when viewContent fails: a match gets an HTTP 500
	 * status instead of a thrown exception.
	 */
	private static final Vector<String> supportedBrowsers = new Vector<String>();

	/**
	 * Milliseconds after which viewed content expires; a negative value disables the Expires header.
	 */
    public static long CONTENT_EXPIRES_AFTER;

	/**
	 * Set of special extentions which are vulnerable to XSS attacks so these needs to be download
	 *
	 * wt.content.xssVulnerableExtensions=htm,html,exe
	 */
	private static final Set<String> xssVulExtensions = new HashSet<>();

    /**
     * Substrings matched against the lowercased user agent by isRequestFromIE; the entries are
     * taken as configured, without trimming or lowercasing.
     */
    private static Set<String> IE_USER_AGENTS = new HashSet<>();
	/**
	 * File extensions, compared in lowercase, that get a Cache-Control max-age header in
	 * addCacheHeader. With the default empty property, the set holds one empty string, and
	 * addCacheHeader never matches an empty extension.
	 */
	private static Set<String> MIMES_NEEDING_CACHE_CONTROL = new HashSet<>();

    /**
     * Seconds for the Cache-Control max-age; the static initializer caps it at the grace time
     * period.
     */
    private static int CACHE_CONTROL_MAX_AGE;

	static {
		// Any failure while reading properties is printed and rethrown as
		// ExceptionInInitializerError, so the class then fails to load and every later use fails.
		try {
			WTProperties p = WTProperties.getLocalProperties();

			DOWNLOAD_CONTENT_TYPE = p.getProperty("wt.content.downloadContentType", "application/octet-stream");
			VIEW_CONTENT_TYPE = p.getProperty("wt.content.viewContentType", "");
			DEBUG = p.getProperty("wt.content.DEBUG", false);
			FORCE_DOWNLOAD = p.getProperty("wt.content.forceDownload", true);
			SUN_ONE = p.getProperty("wt.content.SunOne", false);
			NAMEFIX = p.getProperty("wt.content.NameFix", false);
			// The property is in minutes. For example, 5 gives 300000 ms; the default -1 gives
			// -60000, which is negative, so addExpiresHeader adds nothing.
			CONTENT_EXPIRES_AFTER = 60000L*p.getProperty("wt.content.ExpiresAfter", -1);

			// Comma-separated list; each token is kept exactly as written, including any spaces.
			StringTokenizer toknr = new StringTokenizer(MasterProperties.SUPPORTED_BROWSERS, ",");
			while (toknr.hasMoreTokens()) {
				supportedBrowsers.add(toknr.nextToken());
			}

			// Tokens are lowercased so that checkForXSSVulnerableExtensions can compare a
			// lowercased extension against them.
			StringTokenizer toknrVul = new StringTokenizer(
					p.getProperty("wt.content.xssVulnerableExtensions", "htm,html,exe"), ",");
			while (toknrVul.hasMoreTokens()) {
				xssVulExtensions.add(toknrVul.nextToken().toLowerCase());
			}

			for (String userAgent : p.getProperty("wt.content.MSIEUserAgents", "msie,chromeframe,trident").split(",")) {
				IE_USER_AGENTS.add(userAgent);
			}
			// Entries are trimmed and lowercased; an empty property still yields one empty entry.
			for (String mime : p.getProperty("wt.content.cache-control", "").split(",")) {
				MIMES_NEEDING_CACHE_CONTROL.add(mime.trim().toLowerCase());
			}
			CACHE_CONTROL_MAX_AGE = p.getProperty("wt.content.cache-control.max-age", 300); //defaults to 5 minutes

			int graceTimePeriod = p.getProperty("wt.intersvrcom.security.graceTimePeriod", 300);

			// For example, a max-age of 600 with a grace period of 300 is lowered to 300, and the
			// change is logged.
			if (CACHE_CONTROL_MAX_AGE > graceTimePeriod) {
				CACHE_CONTROL_MAX_AGE = graceTimePeriod;
				FvProperties.getInfoLogger().info("Reseting value of wt.content.cache-control.max-age to "
						+ graceTimePeriod + ". It is recommended that max value of "
						+ "wt.content.cache-control.max-age should be equal to wt.intersvrcom.security.graceTimePeriod.");
			}

			if (DEBUG) {
				logger.setLevel(Level.ALL);
			}
		} catch (Throwable throwable) {
			System.err.println("Error initializing " + ContentHttp.class.getName());
			throwable.printStackTrace(System.err);
			throw new ExceptionInInitializerError(throwable);
		}
	}
    
        /**
         * Multi-valued map built from a POST body by parsePOSTInputStream and stored in
         * request.bizData for the chaptered-download path.
         */
        public static class RequestData {
            private HashMap<String, List<String>> properties = new HashMap<String, List<String>>();
            
            /**
             * Returns the first value added for the key, or null when the key is missing or its
             * list is empty.
             */
            public String getProperty(String key) {
                List values = (List)properties.get(key);
                if (values != null && values.size() > 0) {
                    return (String)values.get(0);
                }
                return null;
            }

            /**
             * Returns the stored list itself, or null when the key was never set; callers treat
             * null as "not present".
             */
            public List<String> getMultiValuedProperty(String key) {
                return (List)properties.get(key);
            }
            
            /**
             * Appends rather than replaces: setting "k" to "a" and then to "b" gives the list
             * ["a", "b"], and getProperty returns "a".
             */
            public void setProperty(String key, String value) {
                List<String> values = (List)properties.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    properties.put(key, values);
                }
                values.add(value);
            }
        }
    
	/**
	 * Only the version id is written, so deserialization restores no fields.
	 */
	@Override
	public void writeExternal(ObjectOutput objectoutput) throws IOException {
		objectoutput.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	@Override
	public void readExternal(ObjectInput objectinput) throws IOException, ClassNotFoundException {
        long externalizationVid = objectinput.readLong();
        this.readVersion(this, objectinput, externalizationVid, false, false);
	}

    /**
     * Returns true at once for the current id; any other id goes to readOldVersion, which either
     * accepts it or throws.
     */
    protected boolean readVersion(ContentHttp src, ObjectInput arg1, long externalizationVid, boolean thrownException, boolean readSuper) throws IOException, ClassNotFoundException {
		boolean v1Found = true;
		if (externalizationVid != EXTERNALIZATION_VERSION_UID) {
            v1Found = this.readOldVersion(arg1, externalizationVid, thrownException, readSuper);
        }
		return v1Found;
	}

    /**
     * Accepts OLD_FORMAT_VERSION_UID and returns true; any other id throws InvalidClassException
     * naming both the stream id and the local id.
     */
    private boolean readOldVersion(ObjectInput objectinput, long externalizationVid, boolean thrownException, boolean readSuper) throws IOException, ClassNotFoundException {
		boolean v1Found = true;
        if (externalizationVid == OLD_FORMAT_VERSION_UID) {
			return v1Found;
        }
        String err1 = "Local class not compatible: stream classdesc externalizationVersionUID=" + externalizationVid + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID;
		throw new InvalidClassException(CLASSNAME, err1);
	}

	/**
	 * Delegates with allowOverwrite set to true.
	 */
	public static void uploadContent(HTTPRequest request, HTTPResponse response, InputStream iStream)
            throws WTException, PropertyVetoException, IOException {

        uploadContent(request, response, iStream, true);
    }
    
    /**
     * Downloads the current contents of an ApplicationData object
     *
     * <p>query string must be formed properly otherwise exception will be thrown
     *
     * <p>In IE and NS4, setting Content-Disposition keeps the the content file name intact
     *
     */
    public static void downloadContent(HTTPRequest request, HTTPResponse response)
            throws WTException, IOException, PropertyVetoException {
        // A null file name makes the full overload fall back to the stored file name of the
        // application data.
        downloadContent(request, response, (String) null);
    }

    /**
     * Sets the biz data object of the request from the posted key-value data
     */
    public static void viewContent(HTTPRequest request, HTTPResponse response, InputStream iStream) {
        // Stores a RequestData, or null for URL-encoded bodies; viewContent later reads it through
        // isMultiChapterDownloadRequest and generateMultipartResponse.
        request.bizData = parsePOSTInputStream(request, iStream);
    }

    /**
     * View the contents of a ApplicationData object
     */
    public static void viewContent(HTTPRequest request, HTTPResponse response)
            throws WTException, IOException, PropertyVetoException {
        // Takes the last path segment as the file name: "/x/y/report.pdf" gives "report.pdf", and
        // a value without a slash is used whole, because lastIndexOf returns -1 and the substring
        // starts at 0.
        String search = request.getProperty("cgi.path_info", "");
        String fileName = search.substring(search.lastIndexOf('/') + 1);
        viewContent(request, response, fileName, null, null);
    }

    /**
     * Drop on Business Manager Servlet services request.
     * <p>processs multipart stream to store content given parent vault object
     */
    public static void saveContent(HTTPRequest request, HTTPResponse response, InputStream iStream)
            throws WTException, PropertyVetoException, IOException {
        // Any failure is stored in request.bizData instead of thrown, so the reporting overload of
        // saveContent can rethrow it afterwards.
        try {
			MPInputStream mpis = new MPInputStream(iStream, request.getProperty("cgi.multipart_boundary"));
			saveContent(request.getQueryString(), mpis);
		} catch (Exception ex) {
			request.bizData = ex;
		}
	}

	/**
	 * @param queryStr  query string of the http request.
	 * @param inContent Vector of input stream and msgVector
	 */
	public static void saveContent(String queryStr, Vector inContent)
			throws Exception {
		// The vector's stream and message data are wrapped by RMIMPInputStream and fed to the same
		// save path as an HTTP multipart body.
		saveContent(queryStr, new RMIMPInputStream(inContent));
	}

    /**
     * Does nothing if the request.bizData object is null, throw's an exception if the object is an Exception
     */
    public static void saveContent(HTTPRequest request, HTTPResponse response)
            throws WTException, PropertyVetoException, IOException,
            InvocationTargetException, IllegalAccessException {
        // Reports the outcome recorded in request.bizData: null means success, an Exception is
        // rethrown, and any other value prints nothing.
        PrintWriter pw = new PrintWriter(response.getOutputStream());

        if (request.bizData == null) {
            pw.println(HtmlUtil.beginHtml(""));
            pw.println("Content Upload was a success!");
            pw.println(HtmlUtil.endHtml());
		} else if (request.bizData instanceof Exception) {
            Exception ex = (Exception) request.bizData;
            // The error line is flushed before rethrowing so that it reaches the client; exception
            // types outside the five listed are printed instead of thrown.
            pw.println("Error occured");
            pw.flush();

            if (ex instanceof WTException) {
                throw (WTException) ex;
            } else if (ex instanceof PropertyVetoException) {
                throw (PropertyVetoException) ex;
            } else if (ex instanceof IOException) {
                throw (IOException) ex;
            } else if (ex instanceof InvocationTargetException) {
                throw (InvocationTargetException) ex;
            } else if (ex instanceof IllegalAccessException) {
                throw (IllegalAccessException) ex;
            } else {
                pw.println("Unsupported error caught " + ex.getMessage());
            }
        }
        pw.flush();
    }

	/**
	* Cancels the content uploads. Removes the uploaded content without a format
	* from the holder and marks the HttpContentOperation as cancelled.
	*/
    private static void cancelUpload(HttpContentOperation httpOp, ContentHolder holder)
            throws WTException, PropertyVetoException {

        // Deletes the application data of every listed item whose format is missing, blank or
        // "NONE", then sets the whole operation to CANCEL.
        logger.debug("DEBUG: in cancelUpload 1");

        // return the most up to date copy of the existing status object
        httpOp = ContentHelper.service.getHttpContentOperationStatuses(httpOp);

        Vector statusList = ContentHelper.getStatusList(httpOp);
        // Without a status list there is nothing to delete, so only the CANCEL status is written.
        if (statusList == null) {
            httpOp = ContentServerHelper.service.updateStatus(httpOp, HttpOperationStatus.CANCEL);
            return;
		}

        Enumeration enumUploads = statusList.elements();

        logger.debug("DEBUG: in cancelUpload 2");

        Vector<ApplicationData> removeVec = new Vector<>();

        // Prepare appData for deletion
        if (enumUploads != null) {
            while (enumUploads.hasMoreElements()) {
                logger.debug("DEBUG: processing another cancelled upload object");
                HttpOperationItem opItem = (HttpOperationItem) enumUploads.nextElement();
                ApplicationData appData = (ApplicationData) opItem.getContentItem();
				removeVec.addElement(appData);
			}

			if (removeVec.size() > 0) {
				// The batch container is bound to the transaction container, so each remove below
				// is recorded there as an assertion.
				TransactionContainer t = BatchContainerFactory.instantiateTransactionContainer();
				BatchContainer removeContainer = BatchContainerFactory.instantiateGeneralBatchContainer(t, "main");
				Enumeration removeEnum;

				// The container is populated with all items, but only the format-less ones are
				// removed in the loop that follows.
				removeContainer.populate(removeVec.elements());

				removeEnum = removeVec.elements();

				// remove each content that has no format
				while (removeEnum.hasMoreElements()) {
					ApplicationData iadata = (ApplicationData) removeEnum.nextElement();
					// Content with a real format name is kept; a null format, a null or empty
					// name, or the literal "NONE" marks it for removal.
					if (iadata.getFormat() == null || iadata.getFormat().getFormatName() == null || iadata.getFormat().getFormatName().length() == 0 || iadata.getFormat().getFormatName().equals("NONE")) {
						removeContainer.remove(iadata);
					}
				}

				// contentUpdate runs only if at least one removal was recorded.
				if (t.getAssertions().hasMoreElements()) {
					ContentHelper.service.contentUpdate(holder, t);
				}
			}
		}

        logger.debug("DEBUG: in cancelUpload 2");
        // The CANCEL status is written whether or not any content was removed.
        HttpContentOperation refreshedObject = ContentServerHelper.service.updateStatus(httpOp, HttpOperationStatus.CANCEL);
        logger.debug("DEBUG: in cancelUpload 3 status = " + refreshedObject.getOperationStatus().toString());
    }

    /**
     * Incrementally saves each data being uploaded for an error to be singled out
     */
    private static ApplicationData parseAndSaveInfo(ContentHolder holder,
                                                    MPInputStream mpis,
                                                    HttpOperationItem opItem) throws WTException, PropertyVetoException, IOException {
        // Delegates with allowOverwrite set to true.
        return parseAndSaveInfo(holder, mpis, opItem, true);
    }

    /**
     * Incrementally saves each data being uploaded for an error to be singled out
     */
    private static ApplicationData parseAndSaveInfo(ContentHolder holder,
                                                    MPInputStream mpis,
                                                    HttpOperationItem opItem,
                                                    boolean allowOverwrite) throws WTException, PropertyVetoException, IOException {

        // The item's application data receives the file name and the content; the saved copy
        // returned by updateContent replaces it.
        ApplicationData appData = (ApplicationData) opItem.getContentItem();

        boolean done = false;
        String fileName = null;

        // Code "14" is thrown whenever the stream ends before the expected body.
        if (!mpis.hasMoreObjectBodies()) {
            throw new ContentException(RESOURCE, "14", null);
        }

		String fieldInputName = mpis.getBodyHeader(NAME_HDR);

        logger.debug("DEBUG: fieldInputName = " + fieldInputName);

        // Walks the bodies: "FormatName" is read and dropped, "newFile" advances to the next body
        // header, and a body with a filename is saved. Any other body drains the input and returns
        // null.
        while (!done) {

			logger.debug("DEBUG: parseAndSaveInfo - in loop ...");

            // The format name text is read and discarded; the loop then carries on with the header
            // of the next body.
            if (fieldInputName.equals("FormatName")) {

                // the format name value is read and skipped
                mpis.readString().trim();

                if (!mpis.hasMoreObjectBodies()) {
			throw new ContentException(RESOURCE, "14", null);
                }

                fieldInputName = mpis.getBodyHeader(NAME_HDR);
            }

            String fileInputName = mpis.getBodyHeader(FILENAME_HDR);

            logger.debug("DEBUG: fileInputName = " + fieldInputName + " fileName = " + fileInputName);

            // A non-empty filename header marks a file part. getFileName derives the stored name
            // from the client path, and the full path is kept as the uploaded-from path.
            if (fileInputName != null && fileInputName.length() != 0) {

                logger.debug("DEBUG: parseAndSaveInfo - found file ...");
                fileName = ContentServerHelper.getFileName(fileInputName);
                appData.setFileName(fileName);
                appData.setUploadedFromPath(fileInputName);
                // updateContent reads the file bytes from mpis, so the stream is then positioned
                // after this body.
                appData = ContentServerHelper.service.updateContent(holder, appData, mpis, allowOverwrite);
                done = true;
            } else if (fieldInputName.equals("newFile")) {
                logger.debug("DEBUG: parseAndSaveInfo - continuing ...");
                if (!mpis.hasMoreObjectBodies()) {
                    throw new ContentException(RESOURCE, "14", null);
                }
				fieldInputName = mpis.getBodyHeader(NAME_HDR);
            } else {
                logger.debug("DEBUG: no file entered - continuing on " +
                        appData.getFormat().getFormatName());
                // Reads until read returns a negative value and discards everything. The null
                // return tells uploadContent to mark the item IGNORE.
                byte[] buf = new byte[1024];

                while (mpis.read(buf, 0, buf.length) >= 0) {
                }

                return null;
            }
        }
        return appData;
    }

	/**
	 * The query string must be the holder's object identifier; an empty one throws code "7".
	 * Commit sets t to null, so finally rolls back only when something failed before the commit.
	 */
	private static void saveContent(String queryStr, MPInputStreamIfc mpis) throws Exception {
		Transaction t = null;
		try {
			logger.debug("DEBUG: saveContent queryString = " + queryStr);

			if (queryStr.length() == 0) {
				throw new ContentException(RESOURCE, "7", null);
			}

			ContentHolder holder = (ContentHolder)
					ContentServerHelper.service.getContentHolder(new ObjectIdentifier(queryStr));
			t = new Transaction();
			t.start();
			ContentHTTPStream contentStream = new ContentHTTPStream(mpis);
			ContentHTTPStreamHelper.processContentStream(holder, contentStream);
			t.commit();
			t = null;
		} finally {
			if (t != null) {
				t.rollback();
			}
		}
	}

    /**
     * Adds the appropriate HTTP headers to allow a browser to cache the content.
     */
    private static void addCacheStatement(HTTPRequest request, HTTPResponse response)
            throws WTException {
        // The protocol property is compared exactly, so any value other than "HTTP/1.1" counts as
        // older HTTP.
        boolean http1_1 = request.getProperty("cgi.server_protocol").equals("HTTP/1.1");
        boolean msie = isRequestFromIE(request);

        logger.debug("ContentHttp: DEBUG: http1_1 = " + http1_1 + "\n\t msie = " + msie + "\n\t SUN_ONE = " + SUN_ONE);

        if (msie && SUN_ONE) {
            if (http1_1) {
                response.setHeader("Cache-Control", "cache");
            } else {
                response.setHeader("Pragma", "cache");
            }
        }
    }

    /**
     * Saves all content attached to the request for an existing HttpContentOperation and sets the
     * bizData on the http request to an enumeration of the holder followed by the saved ApplicationData.
     */
    public static void uploadContent(HTTPRequest request, HTTPResponse response, InputStream iStream, boolean allowOverwrite)
            throws WTException, PropertyVetoException, IOException {

        // The query string is the operation's object identifier. The body must contain, in order,
        // a "continueUpload" part, a "count" part, and then one group of parts per upload item.
        String queryStr = request.getQueryString();

        if (queryStr.length() == 0) {
            throw new ContentException(RESOURCE, "7", null);
        }

        HttpContentOperation operation = ContentServerHelper.service.getHttpContentOperation(new ObjectIdentifier(queryStr));

        // Set to true only after a cancel or an upload commits; otherwise the outer finally
        // records the operation as failed.
        boolean complete = false;

        try {
            ContentHolder holder = (ContentHolder) ContentServerHelper.service.getContentHolder(operation);
            holder.setOperation(operation);
            // The holder comes first, followed by each saved ApplicationData; the enumeration of
            // this vector becomes request.bizData on success.
            Vector uploaded = new Vector();
            uploaded.addElement(holder);

            MPInputStream mpis = new MPInputStream(iStream, request.getProperty("cgi.multipart_boundary"));

            // Applies the upload template's encoding to the stream. Any failure here is only
            // printed, so the upload goes on with the stream's default encoding.
            try {
                java.util.Vector languages = LanguagePreference.getAcceptLanguagePreferences(request.getProperty("cgi.http_accept_language"));
                String templateName = WTProperties.getLocalProperties().getProperty("wt.content.uploadTemplate","content/upload");
                HTMLTemplate ht = new HTMLTemplate(TemplateName.getWindchill(templateName));
                try {
                    ht.init(languages);
                    mpis.setEncoding(ht.getEncoding());
                } finally {
                    ht.closeInput();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            logger.debug("DEBUG: importContent1");

            if (!mpis.hasMoreObjectBodies()) {
                throw new ContentException(RESOURCE, "14", null);
            }

            String bodyName = mpis.getBodyHeader(NAME_HDR);

            logger.debug("DEBUG: importContent2 - " + bodyName);

            if (!bodyName.equals("continueUpload")) {
                throw new ContentException(RESOURCE, "14", null);
            }

            String tmp = mpis.readString().trim();
            // Boolean.valueOf yields true only for "true", ignoring case, so any other text, for
            // example "yes" or an empty value, cancels the upload.
            boolean continueUpload = java.lang.Boolean.valueOf(tmp).booleanValue();

            logger.debug("DEBUG: continueUpload = " + continueUpload + " tmp = " + tmp);


            // check for cancellation of upload
            if (!continueUpload) {
                logger.debug("DEBUG: cancelling upload return");
                // cancel upload request and clear bizData
                Transaction t = new Transaction();
                try {
                    t.start();
                    ContentServerHelper.service.initTrx(operation);
                    cancelUpload(operation, holder);
                    request.bizData = null;
                    logger.debug("DEBUG: cancelling upload status = " + operation.getOperationStatus().toString());
                    t.commit();
                    complete = true;
                    t = null;
                } finally {
                    if (t != null) {
                        t.rollback();
                    }
                }
                return;
            }

            if (!mpis.hasMoreObjectBodies()) {
                throw new ContentException(RESOURCE, "14", null);
            }

            bodyName = mpis.getBodyHeader(NAME_HDR);

            logger.debug("DEBUG: importContent2 - " + bodyName);

            if (!bodyName.equals("count")) {
                throw new ContentException(RESOURCE, "14", null);
            }

            // Non-numeric text throws NumberFormatException; complete stays false, so the
            // operation is marked failed.
            int count = Integer.parseInt(mpis.readString().trim());

            logger.debug("DEBUG: count = " + count);

            // set the initiated flag of the operation to indicate that the current process has
            // been able to process the body of the request
            operation = ContentServerHelper.service.updateStatus(operation, HttpOperationStatus.RUNNING);

            Transaction t = new Transaction();
            try {
                t.start();
                ContentServerHelper.service.initTrx(operation);

                // Aquire lock on operation
                PersistentObjectManager.getPom().lock(operation);
                PersistentObjectManager.getPom().lock(holder);

                // Creates count upload items on the operation; the loop below then reads them back
                // from its status list.
                operation = ContentServerHelper.service.initializeNewUploads( holder, operation, count);

                Enumeration enumUploads = ContentHelper.getStatusList(operation).elements();

                while (enumUploads.hasMoreElements()) {
                    logger.debug("DEBUG: processing another upload");
                    HttpOperationItem opItem = (HttpOperationItem) enumUploads.nextElement();

                    // mark this upload item as running
                    operation = ContentServerHelper.service.updateStatus(operation, opItem, HttpOperationStatus.RUNNING);

                    ApplicationData appData = null;

                    // The content is saved before the access check, inside the same transaction,
                    // so a denial throws and the rollback discards the save.
                    appData = parseAndSaveInfo( holder, mpis, opItem, allowOverwrite);

                    boolean addPermManageContent = true;
                    boolean addPermModifyContent = true;

                    // A skipped item (null) keeps the MODIFY_CONTENT check; a saved item needs
                    // MODIFY_CONTENT only for the primary and secondary roles, and MODIFY
                    // otherwise.
                    if (appData != null) {
                        addPermModifyContent =
                                (appData.getRole().equals(ContentRoleType.PRIMARY) ||
                                        appData.getRole().equals(ContentRoleType.SECONDARY));
                    }

                    ContentHolder holder1 = ContentHelper.getContentHolderForAccessCheck( holder );

                    boolean access = false;
                    // An exception from the access check counts as denial and leads to code "64".
                    try {
                        // primary and secondary content need MODIFY_CONTENT, other roles MODIFY
                        if (addPermModifyContent) {
                            access = AccessControlHelper.manager.checkAccess(holder1,
                					AccessPermission.MODIFY_CONTENT);
                        } else {
                            access = AccessControlHelper.manager.checkAccess(holder1,
								AccessPermission.MODIFY);
                        }
                    } catch (wt.util.WTException e) {
                        access = false;
                    }

                    if (!access) {
                        throw new ContentException(RESOURCE, "64", null);
                    }

                    // Saved items are marked COMPLETE and collected; skipped items are marked
                    // IGNORE.
                    if (appData != null) {
                        uploaded.addElement(appData);
                        operation = ContentServerHelper.service.updateStatus(operation, opItem, HttpOperationStatus.COMPLETE);
                    } else {
						operation = ContentServerHelper.service.updateStatus(operation, opItem, HttpOperationStatus.IGNORE);
					}
                }

                // update the format instance of the holder with all the file statuses
				if (holder instanceof FormatContentHolder) {
                    ContentServerHelper.service.updateHolderFormat( (FormatContentHolder) holder);
                }

                // The operation is marked COMPLETE inside the transaction, and bizData is set only
                // after the commit succeeds.
                operation = ContentServerHelper.service.updateStatus(operation, HttpOperationStatus.COMPLETE);
                t.commit();
                complete = true;
                t = null;
                request.bizData = uploaded.elements();
            } finally {
                if (t != null) {
                    t.rollback();
                }
            }
        }
        // Do the following only if it's failed.
        finally {
            // Runs in a fresh transaction because the work transaction has already been rolled
            // back by the time this finally executes.
            if (!complete) {
                Transaction t = new Transaction();
                try {
                    t.start();
                    ContentServerHelper.service.initTrx(operation);
                    ContentServerHelper.service.updateStatusAsFailed(operation);
                    t.commit();
                    t = null;
                } finally {
                    if (t != null) {
                        t.rollback();
                    }
                }
            }
        }
    }

    /**
     * View the contents of a ApplicationData object
     */
    public static void viewContent(HTTPRequest request, HTTPResponse response, String originalFileName)
            throws WTException, IOException, PropertyVetoException {
        // Delegates without a preloaded holder or application data, so both are looked up from the
        // query string.
        viewContent(request, response, originalFileName, null, null);
    }

    /**
     * Active access control has already been verified before this method call is forwarded,
     * in other words this application layer will not handle any access control
     */
	public static void viewContent(HTTPRequest request, HTTPResponse response, String originalFileName, ContentHolder holder, ApplicationData appData)
			throws WTException, IOException, PropertyVetoException {

		// Reads the query keys "ContentHolder", "HttpOperationItem", "ofn", and a key with an
		// empty name that holds the force-download flag.
		InputStream iStream = null;
		String queryStr = request.getQueryString();

		logger.debug("DEBUG: viewContent queryString = " + queryStr);

		try {

            if (queryStr.length() == 0) {
                throw new ContentException(RESOURCE, "7", null);
            }

            Properties prefs = request.splitQueryString();
			String holderStr = prefs.getProperty("ContentHolder");
			logger.debug("holderStr : " + holderStr);

			String appDataStr = prefs.getProperty("HttpOperationItem");
			logger.debug("appDataStr : " + appDataStr);

			// The empty-named parameter forces a download only when it equals "true". When it is
			// absent (null), the FORCE_DOWNLOAD property decides instead.
			String forceBoolean = prefs.getProperty("");
			String tmpFN = prefs.getProperty("ofn");
			logger.debug("tmpFN : " + tmpFN);

			// An "ofn" parameter overrides any file name passed in by the caller.
			if (tmpFN != null) {
                originalFileName = tmpFN;
			}
			boolean forceDownloadFromRequestObj = false;

			if (forceBoolean != null && forceBoolean.equals("true")) {
				forceDownloadFromRequestObj = true;
			}

			// Both identifiers are required even when the caller already supplied the holder and
			// the application data.
			if (holderStr == null || appDataStr == null) {
				throw new ContentException(RESOURCE, "7", null);
            }

            // Objects passed in take precedence; identifiers are resolved only for the ones that
            // are null.
            if (holder == null) {
                holder = ContentServerHelper.service.getContentHolder(new ObjectIdentifier(holderStr));
            }

            if (appData == null) {
				appData = ContentServerHelper.service.getApplicationData(new ObjectIdentifier(appDataStr));
			}
			
			String contentType = VIEW_CONTENT_TYPE;
			if (contentType.length() == 0) {
                contentType = ContentServerHelper.service.getMimeType(appData);
            }

            logger.debug("DEBUG: viewContent Content-Type = " + contentType);
            response.setHeader(CONTENT_TYPE_HDR, ContentServerHelper.service.getMimeType(appData));


            // Falls back to the stored file name when neither the caller nor "ofn" gave one.
            if (originalFileName == null) {
                originalFileName = appData.getFileName();
            }

			logger.debug("DEBUG: viewContent originalFileName = " + originalFileName);

			// chapter look up section
			// If the request is for chaptered content, then all related chapters are returned as multipart MIME.

			boolean requestFromIE = isRequestFromIE(request);

			// Returns the encoded file name, which the extra Content-Disposition header below
			// reuses.
			String srcAnchor = addForceContentInfoToResponse(request, response, originalFileName,
					forceBoolean, forceDownloadFromRequestObj, requestFromIE);

			// the served Content-Type follows the stored file, so its extension decides as well
			String storedFileName = appData.getFileName();
			// For example, a request naming "notes.txt" for content stored as "page.html" passes
			// the first check but not the second, and so gets an attachment disposition.
			if (storedFileName != null && !checkForXSSVulnerableExtensions(originalFileName)
					&& checkForXSSVulnerableExtensions(storedFileName)) {
				setContentDispositionHeader(response, request.getEncoding(), srcAnchor);
				if (requestFromIE) {
					response.setHeader("X-Download-Options", "noopen");
				}
			}

			// Expires and cache headers are set here, before any body bytes are written.
			addExpiresHeader(request, response);
			addCacheStatement(request, response);

            appData.setHolderLink(HolderToContent.newHolderToContent(holder, appData));

            // Resolves the stream object from the inflated reference or by refreshing its id. If
            // it no longer exists, the application data is refreshed and the lookup retried once.
            if (isMultiChapterDownloadRequest(request)) {
                logger.debug("post viewContent request");
                Streamed streamObj = null;
                Object obj = null;
                try {
                    if (appData.getStreamData().isObjectInflated()) {
                        streamObj = (Streamed 
)appData.getStreamData().getObject();
                    }
                    else {
                        streamObj = (Streamed)PersistenceHelper.manager.refresh(
                                appData.getStreamData().getObjectId());
                    }
                }
                catch (ObjectNoLongerExistsException e) {
                    appData = (ApplicationData)PersistenceHelper.manager.refresh(appData);
                    streamObj = (Streamed)PersistenceHelper.manager.refresh(appData.getStreamData().getObjectId());
                }
                    // StreamData content is copied into a temporary file that is deleted after the
                    // reply, even when the reply fails.
                    if (streamObj instanceof StreamData) {
                        iStream = streamObj.retrieveStream();
                        ContentFile contentFile = getTemporaryFile(iStream, streamObj);
                        try {
                            generateMultipartResponse(request, response, contentFile);
                        } finally {
                            contentFile.delete();
                        }
                    } else {
                    	// Other stored items are served from a vault or replica file when one is
                    	// available; a null result leads to a remote pull into a temporary file.
                    	ContentFile contentFile = getContentFile(appData, streamObj);
                    	if(contentFile!=null){
                    		generateMultipartResponse(request, response, contentFile);
                        } else {
                        	// rare case: pull and create temp file to serve up as chaptered
                        	logger.debug("pull & create temp file for " + streamObj);
                            RemoteVaultItem rvi = new RemoteVaultItem((StoredItem)streamObj);
                            iStream = rvi.retrieveStream();
                            contentFile = getTemporaryFile(iStream, streamObj);
                            try {
                                generateMultipartResponse(request, response, contentFile);
                            } finally {
                                contentFile.delete();
                            }
                        }
                    }                    
                }
            else {
                // Both length headers carry the stored file size, for example "1048576" for a 1
                // MiB file.
                iStream = ContentServerHelper.service.findContentStream(appData);


				Long fileSize = new Long(appData.getFileSize());
				response.setHeader(CONTENT_LENGTH_HDR, fileSize.toString());
                response.setHeader(PTC_CONTENT_LENGTH_HDR, fileSize.toString());
                int bytesRead = 0;
                OutputStream os = response.getOutputStream();

                byte[] buf = new byte[FvProperties.READ_BUFFER_SIZE];
				// A null stream or a zero stored size writes no body bytes; only the flush runs.
				if (iStream != null && appData.getFileSize() != 0) {

					Instant start = Instant.now();

					while ((bytesRead = iStream.read(buf, 0, buf.length)) >= 0) {
						os.write(buf, 0, bytesRead);
					}

					if(logger.isDebugEnabled()) {
						Instant finish = Instant.now();
						double elapsedMs = Duration.between(start, finish).toMillis();
						double elapsedSec = elapsedMs/1000.0;

						logger.debug("ContentHttp.viewContent: " + fileSize + " bytes successfully downloaded.");
						// A zero elapsed time skips the speed calculation to avoid dividing by
						// zero. Otherwise, for example, 2000000 bytes in 500 ms gives 4000000
						// bytes per second.
						if(elapsedSec == 0) {
							logger.debug("ContentHttp.viewContent: download completed in " + 0 + " sec");

						} else {
							double bytesPerSec = fileSize.longValue()/elapsedSec;
							String formattedSpeed = FvHelper.formatDownloadSpeed(bytesPerSec);
							logger.debug("ContentHttp.viewContent: download speed: " + formattedSpeed);
						}
					}
				}
                os.flush();
            }
        } catch (Exception ex) {
            // For a user agent containing any supported-browser token, the error is logged and
            // turned into an HTTP 500 status. Other clients get the exception rethrown, wrapped in
            // WTException when needed.
            boolean foundWebBrowser = false;
            for (int i = 0; i < supportedBrowsers.size(); i++) {
                String browserToTest = (String) supportedBrowsers.get(i);
                if (request.getProperty("cgi.http_user_agent", "").indexOf(browserToTest) >= 0) {
                    foundWebBrowser = true;
                    break;
                }
            }
            if (foundWebBrowser) {
                logger.error("Error in viewContent", ex);
                if (ex.getLocalizedMessage() != null) {
                    response.setStatus(500, ex.getLocalizedMessage());
                } else {
					response.setStatus(500);
                }
                // browsers get the error status only
			} else {
				if (ex instanceof WTException) {
					throw (WTException) ex;
				} else {
					throw new WTException(ex);
				}
			}
		} finally {
			// Closing runs on every path; a failure to close is printed and does not replace the
			// original outcome.
			if (null != iStream) {
				try {
            iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Also reached after a browser client received the 500 status, because that path does not
		// rethrow.
		logger.debug(" *** viewContent : Calling Post down load event ");
        ContentServerHelper.service.dispatchPostDownloadEvent(holder, appData);

        // fall back to the project management view event if no representation view event was emitted
        if (!RepresentationHelper.service.emitViewEvent(holder, appData)) {
            ProjMgmtHelper.service.emitEvent("VIEW_CONTENT", holder, null);
        }
    }

    /**
     * Copies the stream into a file under the "wt.temp" directory, named from the stream object's
     * identifier. Storage and I/O failures become WTException, and the caller deletes the file.
     */
    private static ContentFile getTemporaryFile(InputStream iStream, Streamed sd) throws WTException { 
        ContentFile localFile = null; 
        try { 
            logger.debug("getTemporaryFile. is = " + iStream + "; sd = " + sd); 
            String tempCacheStorageRoot = WTProperties.getLocalProperties().getProperty("wt.temp"); 
            String defaultMountType = ContentManagerFactory.getDefaultMountType(); 
            BackupedFile backupedFile = new BackupedFile(defaultMountType, tempCacheStorageRoot, sd.getPersistInfo().getObjectIdentifier().toString()); 
            localFile = backupedFile.getFirstContentFile(); 
            ContentManagerFactory.getContentManager(defaultMountType).getContentFileWriter(localFile)
                    .storeStream(iStream, backupedFile); 
        } 
        catch (ObjectStorageException | IOException e) { 
            logger.error((Object)"Error in findContentFile: ", (Throwable)e); 
            throw new WTException((Throwable)e); 
        } 
        return localFile; 
    } 

    /**
     * Returns the vault file of a local item, or else of a local replica. Otherwise, when ad hoc
     * caching is on and the size reaches FILE_SIZE_THRESHOLD, the content is pulled and stored
     * locally first. In all other cases the result is null.
     */
    private static ContentFile getContentFile(ApplicationData appData, Streamed sd) throws WTException {
    	logger.debug("getContentFile. appData = " + appData + "; sd = " + sd); 
    	ContentFile localFile = null;
    	StoredItem storedItem = (StoredItem) sd;

		if (storedItem.isLocal()) {
			logger.debug("Streamed found local");

			LocalVaultItem localItem = new LocalVaultItem(storedItem);
			localFile = localItem.getStoredItemFile();

    	} else{   		

    		try {
    			// dont retrieve if path is not given in replicated items or adhoc caching flag not enabled
    			ReplicatedItem localRI = storedItem.findLocalReplicatedItem();
    			if(localRI != null){
    				logger.debug("localRI = " + localRI);
    				LocalVaultItem localItem = new LocalVaultItem(localRI);
    				localFile = localItem.getStoredItemFile();
    			} else if (MasterProperties.ADHOC_CACHING_FLAG > 0 && appData.getFileSize() >= FvProperties.FILE_SIZE_THRESHOLD) {
    				RemoteVaultItem rvi = new RemoteVaultItem(storedItem);
    				InputStream pulledStream = rvi.retrieveStream();
    				logger.debug("pulledStream = " + pulledStream);

    				RemoteUploadInputStream ruis = new RemoteUploadInputStream(pulledStream, sd);

    				StoredItem pulledSI = ruis.remotePullAndStoreStream();
    				// A pull that yields no item, or an item that is not local, throws with the
    				// stream id.
    				if (null != pulledSI && pulledSI.isLocal()) {
    					LocalVaultItem localItem = new LocalVaultItem(pulledSI);
    					localFile = localItem.getStoredItemFile();
    				} else {
    					throw new WTException("Failed to get content for streamid " + sd.getStreamId());
    				}                    
    			} else {
    				logger.debug("Adhoc caching not possible.");
    			}
    		} catch (WTException e) {   			
    			logger.error("Error in findContentFile: ", e);
    			throw new WTException(e);
    		}
    	}

    	return localFile;
    }

        /**
         * Each part header starts with a CRLF that ends the previous part's data. It is followed
         * by the dash-boundary line, the part headers, and a blank line.
         */
        private static String buildChapterHeader(String chapterName, long chapterSize, String boundary) {
            StringBuilder sb = new StringBuilder();
            // the header starts with CRLF
            sb.append(CRLF);
            sb.append("--" + boundary).append(CRLF);
            sb.append(CONTENT_TYPE_HDR + ": " + MULTI_PART_BODY_CONTENT_TYPE_HDR_VALUE).append(CRLF);
            sb.append("Content-Disposition: attachment").append(CRLF);
            sb.append(CHAPTER_NAME_HDR + ": " + "\"" + chapterName + "\"").append(CRLF);
            sb.append(PTC_CONTENT_LENGTH_HDR + ": " + chapterSize).append(CRLF);
            sb.append(CRLF);
            return sb.toString();
        }
        
        /**
         * Computes the length of the response stream in case of a multi-part reply.
         * This code has to follow the code used to produce the reply.
         * 
         * @param crw ChapteredContentReadWriteDelegate
         * @param list list of chapters to stream
         * @param boundary the MIME boundary
         * @param closingDelimiter the closing delimiter written after the last chapter
         * @return the size of the stream
         * @throws WTException
         */
        private static final long computeChaptersResponseLength(ChapteredContentReadWriteDelegate crw, List<String> list, String boundary, String closingDelimiter) throws WTException {
            // The closing delimiter is counted first. For a 30-character boundary it is 2+2+30+2+2
            // = 38 bytes; each chapter then adds its size plus its header bytes, encoded as the
            // writer encodes them.
            long sz = closingDelimiter.getBytes().length;
            if (list != null && !list.isEmpty()) {
                for (String chapterName : list) {
                    long chapterSize = crw.getChapterSize(chapterName);
                    sz += chapterSize;
                    sz += buildChapterHeader(chapterName, chapterSize, boundary).getBytes().length;
                }
            }
            return sz;
        }

        /**
         * Requires request.bizData to be a RequestData. The delegate class name comes from
         * "delegatename", falling back to DEFAULT_DELEGATE_NAME when it is absent or empty.
         */
        public static void generateMultipartResponse(HTTPRequest request, HTTPResponse response, ContentFile contentFile)
                throws IOException, ClassNotFoundException, IllegalAccessException,
                InstantiationException, WTException {
            logger.debug("generateMultipartResponse");
            RequestData data = (RequestData)request.bizData;
            String delegateName = data.getProperty("delegatename");

            if ((delegateName == null) || (delegateName.isEmpty())) {
                delegateName = UploadToCacheConstants.DEFAULT_DELEGATE_NAME;
            }

            List chapters = data.getMultiValuedProperty(DOWNLOAD_CHAPTER_NAME_KEY);
            logger.debug("delegateName = " + delegateName);
            logger.debug("contentFile = " + contentFile);
            String boundary = generateBoundary();
            response.setHeader(CONTENT_TYPE_HDR,
                              MULTI_PART_CONTENT_TYPE_HDR_VALUE + ";boundary=" +
                              boundary);

            // only delegate classes may be loaded and instantiated from the requested name
            ChapteredContentReadWriteDelegate crw = Class.forName(delegateName, false, ContentHttp.class.getClassLoader())
                    .asSubclass(ChapteredContentReadWriteDelegate.class).newInstance();
            crw.setInput(contentFile);
            // An absent or empty chapter list means every chapter the delegate reports.
            if (chapters == null || chapters.size() == 0) {
                chapters = crw.getAllChapterNames();
            }

            // For the boundary "abc" this gives "\r\n--abc--\r\n", the same bytes counted into the
            // length and written at the end.
            String closingDelimiter = CRLF+BOUNDARY_PREFIX + boundary + BOUNDARY_PREFIX + CRLF;
            
            long computeChaptersResponseLength = computeChaptersResponseLength(crw, chapters, boundary, closingDelimiter );
            
            // The lengths are set before any byte is written, so the bytes streamed below must
            // match computeChaptersResponseLength exactly.
            response.setHeader(PTC_CONTENT_LENGTH_HDR, Long.toString(computeChaptersResponseLength));
            response.setHeader(CONTENT_LENGTH_HDR, Long.toString(computeChaptersResponseLength));
            
            OutputStream os = response.getOutputStream();
            for (Iterator it = chapters.iterator(); it.hasNext();) {
                String chapterName = (String)it.next();
                logger.debug("downloading chapter = " + chapterName);
                InputStream chapterStream = crw.getChapter(chapterName);
                // A missing chapter throws code "74"; earlier chapters may already have been
                // written to the client by then.
                if (chapterStream == null) {
                    logger.error("Chapter [" + chapterName + "] not found!");
                    throw new ContentException(RESOURCE, "74",
                                               new String[] {chapterName});
                }
                
                Instant start = Instant.now();

                String header = buildChapterHeader(chapterName, crw.getChapterSize(chapterName), boundary);
                os.write(header.getBytes());
                int bytesRead = 0;
                long downloaded = 0;
                byte[] buf = new byte[8092];
                // Stops when read returns 0 or -1, writing each chunk as soon as it is read.
                while ((bytesRead = chapterStream.read(buf, 0, buf.length)) >
                       0) {
                    os.write(buf, 0, bytesRead);
                    downloaded += bytesRead;
                }
             logger.debug(downloaded + " bytes successfully downloaded from chapter " + chapterName);

                if(logger.isDebugEnabled()) {
                    Instant finish = Instant.now();
                    double elapsedMs = Duration.between(start, finish).toMillis();
                    double elapsedSec = elapsedMs/1000.0;

                    if(elapsedSec == 0) {
                        logger.debug("ContentHttp.generateMultipartResponse: download completed in " + 0 + " sec");

                    } else {
                        double bytesPerSec = downloaded/elapsedSec;
                        String formattedSpeed = FvHelper.formatDownloadSpeed(bytesPerSec);
                        logger.debug("ContentHttp.generateMultipartResponse: download speed: " + formattedSpeed);

                    }
                }
			}
            
		// Writes the closing delimiter after the last chapter, then flushes and lets the delegate
		// finish.
		os.write(closingDelimiter.getBytes());
                os.flush();
                crw.finish();
            }
        

            /**
             * Parses key-value pairs contained within an inputstream, prepares the data in a format
             * consumable for the rest of the code path.
             *
             * @param is inputstream
             * @return data in a RequestData object, or null for url encoded content
             *
             */
            public static RequestData parsePOSTInputStream(HTTPRequest request, InputStream is) {
                logger.debug("Processing HTTP Post Request");
                RequestData extractedData = new RequestData();

                // See if post content is of type application/x-www-form-urlencoded
				if (request.isUrlencodedContent()) {
					logger.debug("Processing application/x-www-form-urlencoded  request");
					request.getFormData();
					return null;
				}

				try {
					// Reads UTF-8 lines of the form "key: value", splitting at the first colon
					// only. "download-chapter : a:b" gives the key "download-chapter" and the
					// value "a:b".
					BufferedReader iR = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;

                    while ((line = iR.readLine()) != null) {
                        if (logger.isTraceEnabled()) {
							logger.trace(line);
                        }
					String[] pair = line.split(KEY_VALUE_SEPARATOR, 2);
					String key = pair[0].trim();
					// Lines without a colon are dropped; the key is trimmed, and the value keeps
					// any trailing whitespace.
					if (pair.length > 1) {
						extractedData.setProperty(key, pair[1]);
					}
                }
                } catch (IOException e) {
					// A read failure is logged, and whatever pairs were parsed so far are
					// returned.
					logger.error("failed to parse inputstream, ignoring", e);
                }

                return extractedData;
        }

            public static boolean isMultiChapterDownloadRequest(HTTPRequest request) {
                // Returns true when bizData holds the chaptered-download key with any value, and
                // false when bizData is null.
                if (request.bizData == null) {
                    return false;
                }
                List response = ((RequestData)request.bizData).getMultiValuedProperty(CHAPTERED_DOWNLOAD_KEY);
                    if (response != null) {
                        return true;
                    }
                return false;
            }

            

            /**
             * Generates a 30-40 long string for MIME delimiter boundary.
             * @return the boundary
             */
            private static String generateBoundary() {
                // letters, digits, '-' and '_', 64 characters
                StringBuilder sb = new StringBuilder();
                Random rand = new Random();
                // nextInt(11) yields 0 to 10, so the boundary is 30 to 40 characters long, both
                // ends included.
                int len = (rand.nextInt(11) + 30);
                for (int i = 0; i < len; i++) {
                    sb.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
                }
                return sb.toString();
            }

            /**
             * Sixty-four characters, each of which may appear in a MIME boundary without quoting.
             */
            private static final char[] MULTIPART_CHARS =
                "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

       /**
     * Adds a Content-Disposition header to the HTTP response when a download is forced,
     * the file is XSS vulnerable, or the request comes from IE or NAMEFIX is set.
     *
     * @param response the HTTPResponse to be modified.  Cannot be null
     * @param originalFileName
     * @param requestFromIE
     * @return the encoded file name
     */

	public static String addForceContentInfoToResponse(HTTPRequest request, HTTPResponse response, String originalFileName,
													   String forceBoolean, boolean forceDownloadFromRequestObj, boolean requestFromIE) {

		// The XSS check uses the requested name before any escaping or encoding.
		boolean xss = checkForXSSVulnerableExtensions(originalFileName);

        String contentEncode = request.getEncoding();

        // Log the encoding sent by the user agent.
		if (logger.isDebugEnabled()) {
			logger.debug("Encoding value from user agent: " + contentEncode);
		}

		// IE names are escaped first and then encoded, so IE clients receive a doubly processed
		// name.
		if (requestFromIE) {
			originalFileName = EncodingConverter.escape(originalFileName);
			if (logger.isDebugEnabled()) {
				logger.debug("addForceContentInfoToResponse: Removed the special characters for IE " + originalFileName);
			}
		}

        // The encoded name goes into the filename* parameter of every Content-Disposition set here
        // and is returned to the caller.
        String srcAnchor = ContentHelper.encode(originalFileName, contentEncode);
		if (logger.isDebugEnabled()) {
			logger.debug("addForceContentInfoToResponse: File name after encoding " + srcAnchor);
        }

		// When the explicit flag is "true": IE or NAMEFIX gets an attachment disposition, a
		// vulnerable extension also gets one, and IE additionally gets X-Download-Options noopen.
		if (forceDownloadFromRequestObj) {
			if (requestFromIE || NAMEFIX) {
				if (logger.isDebugEnabled()) {
					logger.debug("forceDownloadFromRequestObj is true,Setting Content-Disposition header as attachment for IE or NAMEFIX");
				}

                setContentDispositionHeader(response, contentEncode, srcAnchor);
            }

			if (xss) {
				if (logger.isDebugEnabled()) {
					logger.debug("forceDownloadFromRequestObj is true,Setting Content-Disposition header as attachment for IE or NAMEFIX. File xssvulnaerable");
				}
                setContentDispositionHeader(response, contentEncode, srcAnchor);
				if (requestFromIE) {
					response.setHeader("X-Download-Options", "noopen");
				}
			}
		} else if (forceBoolean == null && FORCE_DOWNLOAD) {
			if (logger.isDebugEnabled()) {
				logger.debug("FORCE_DOWNLOAD is true,Setting Content-Disposition header as attachment for IE or NAMEFIX");
			}

			if (requestFromIE || NAMEFIX) {
				if (logger.isDebugEnabled()) {
					logger.debug("FORCE_DOWNLOAD is true,Setting Content-Disposition header as attachment for IE or NAMEFIX");
				}

                setContentDispositionHeader(response, contentEncode, srcAnchor);
            }

			if (xss) {
				if (logger.isDebugEnabled()) {
					logger.debug("FORCE_DOWNLOAD is true,Setting Content-Disposition header as attachment for IE or NAMEFIX. File xssvulnaerable");
				}
				setContentDispositionHeader(response, contentEncode, srcAnchor);
				if (requestFromIE) {
					response.setHeader("X-Download-Options", "noopen");
				}
			}

		} else {
			// "force download" is false.
			if (xss) {
				if (logger.isDebugEnabled()) {
					logger.debug("FORCE_DOWNLOAD is false. File xssvulnaerable");
                    }
				setContentDispositionHeader(response, contentEncode, srcAnchor);
				if (requestFromIE) {
					response.setHeader("X-Download-Options", "noopen");
			}

			} else if (requestFromIE || NAMEFIX) {
				if (logger.isDebugEnabled()) {
					logger.debug("FORCE_DOWNLOAD is false. setting content dispostion header to inline for IE or NAMEFIX");
                }
                setContentDispositionHeader(response, contentEncode, srcAnchor, true);
            }
        }
        return srcAnchor;
    }

    public static void setContentDispositionHeader(HTTPResponse response,
                                                   String contentEncode,
                                                   String srcAnchor)
  {
        setContentDispositionHeader(response, contentEncode, srcAnchor, false);
  }

    public static void setContentDispositionHeader(HTTPResponse response,
                                                   String contentEncode,
                                                   String srcAnchor,
                                                   boolean inline)
  {
        // For example, encoding "UTF-8" and the name "report.pdf" give "attachment;
        // filename*=UTF-8''report.pdf".
        String val = inline ? "inline" : "attachment";
        response.setHeader("Content-Disposition",
                val + "; filename*=" + contentEncode + "''" + srcAnchor);
  }

    /**
	 * The downloadContent method marks the http operation item on the operation
	 * as RUNNING and if download completes successfully marks it off as
	 * COMPLETED.  If part during the download there is some problem, the status of the
	 * operation is marked with the FAILED status.
	 */
	public static void downloadContent(HTTPRequest request, HTTPResponse response, String originalFileName)
            throws WTException, IOException, PropertyVetoException {

        InputStream iStream = null;
        Transaction t = null;

        String queryStr = request.getQueryString();

        if (queryStr.length() == 0) {
            throw new ContentException(RESOURCE, "7", null);
        }

        Properties prefs = request.splitQueryString();
        // The query must name both the operation and the item; a missing one throws code "7".
        String operationStr = prefs.getProperty("HttpContentOperation");
        String itemStr = prefs.getProperty("HttpOperationItem");

        if (operationStr == null || itemStr == null) {
            throw new ContentException(RESOURCE, "7", null);
        }

        ObjectIdentifier opObjId = new ObjectIdentifier(operationStr);
        ObjectIdentifier itObjId = new ObjectIdentifier(itemStr);
        HttpContentOperation operation = (HttpContentOperation) ContentServerHelper.service.getHttpContentOperation(opObjId);
        HttpOperationItem opItem = (HttpOperationItem) ContentServerHelper.service.getHttpOperationItem(itObjId);
        ContentHolder holder = ContentServerHelper.service.getContentHolder(operation);
        ApplicationData appData = (ApplicationData) opItem.getContentItem();

        try {
            try {
                t = new Transaction();
                // RUNNING is written before the transaction starts, so the rollback in finally
                // does not undo it.
                operation = ContentServerHelper.service.updateStatus(operation, opItem, HttpOperationStatus.RUNNING);
                t.start();
                ContentServerHelper.service.initTrx(opItem);
                PersistentObjectManager.getPom().lock(operation);
                PersistentObjectManager.getPom().lock(opItem);

            // The configured download type defaults to application/octet-stream; only an empty
            // setting falls back to the content's MIME type.
            String contentType = DOWNLOAD_CONTENT_TYPE;
                if (contentType.length() == 0) {
                    contentType = ContentServerHelper.service.getMimeType(appData);
                }
                logger.debug("DEBUG: downloadContent Content-Type = " + contentType);
                response.setHeader(CONTENT_TYPE_HDR, contentType);
                if (originalFileName == null) {
                    originalFileName = appData.getFileName();
                }
                logger.debug("DEBUG: downloadContent originalFileName = " + originalFileName);
                String anchor = "";
                boolean requestFromIE = isRequestFromIE(request);
                // IE gets an escaped and encoded name, other clients get the raw name, both inside
                // a quoted filename parameter.
                if (requestFromIE) {
                    String escStr = EncodingConverter.escape(originalFileName);
                    anchor = ContentHelper.encode(escStr, request.getEncoding());
                    logger.debug("DEBUG: downloadContent File Name for Internet Explorer is " + anchor);
				} else {
					anchor = originalFileName;
				}
                // A client that is neither IE nor NAMEFIX gets no Content-Disposition, whichever
                // way FORCE_DOWNLOAD is set.
                if (FORCE_DOWNLOAD) {
                    if (requestFromIE || NAMEFIX) {
						logger.debug("DEBUG: wt.content.forceDownload is true, Setting Content-Disposition header as attachment");
						response.setHeader("Content-Disposition", "attachment; filename=\"" + anchor + "\"");
					}
                } else {
					if (requestFromIE || NAMEFIX) {
						logger.debug("DEBUG: wt.content.forceDownload is false, Setting Content-Disposition header as inline");
						response.setHeader("Content-Disposition", "inline; filename=\"" + anchor + "\"");
					}
                }
                addCacheStatement(request, response);
                iStream = ContentServerHelper.service.findContentStream(appData);
                OutputStream os = response.getOutputStream();
                int bytesRead = 0;
				byte[] buf = new byte[DBProperties.LOB_CHUNK_SIZE];
				while ((bytesRead = iStream.read(buf, 0, buf.length)) >= 0) {
                    os.write(buf, 0, bytesRead);
                }
                os.flush();
                // COMPLETE and the post-download event are both issued inside the transaction,
                // before the commit.
                operation = ContentServerHelper.service.updateStatus(operation, opItem, HttpOperationStatus.COMPLETE);
                ContentServerHelper.service.dispatchPostDownloadEvent(holder, appData);
                t.commit();
                t = null;
            } catch (Exception ex) {
                // The download operation didn't go through successfully, so don't show it as completed
                operation = ContentServerHelper.service.updateStatusAsFailed(operation);
                if (ex instanceof WTException) {
                    throw (WTException) ex;
                } else if (ex instanceof IOException) {
                    throw (IOException) ex;
                } else if (ex instanceof PropertyVetoException) {
                    throw (PropertyVetoException) ex;
                }
                // Exceptions other than the three rethrown types are wrapped in WTException.
                throw new WTException(ex);
            }
        } finally {
            if (t != null) {
                t.rollback();
                t = new Transaction();
                try {
                    t.start();
                    ContentServerHelper.service.initTrx(operation);
                    ContentServerHelper.service.updateStatusAsFailed(operation);
                    t.commit();
                    t = null;
                } finally {
                    if (t != null) {
                        t.rollback();
                    }
                }
            }

            if (null != iStream) {
                try {
            iStream.close();
                } catch (IOException ex) {
                    logger.debug(ex.getMessage(), ex);
                }
            }
        }
    }

	/**
	* This method will check file extentions that's specified
	* in property "wt.content.xssVulnerableExtensions"
	* If the url reference a document with any of these suffixes,
	* the URL cannot be served up as inline
	*
	* @return true if the file extension is one of the configured extensions
	*         false if file extension doesnt match those items
	*/
	public static boolean checkForXSSVulnerableExtensions(String originalFileName) {
		// Takes the text after the last dot: "a.tar.HTML" gives "html", which matches the default
		// list. A name without a dot never matches.
		boolean xssVul = false;
		int dotIndex = originalFileName.lastIndexOf(".");
		if (dotIndex != -1) {
			String ext = originalFileName.substring(dotIndex + 1);
			if (xssVulExtensions.contains(ext.toLowerCase())) {
				xssVul = true;
			}
		}
		return xssVul;
	}

	public static void addExpiresHeader(HTTPRequest request, HTTPResponse response) {
		// Zero makes the content expire immediately. For example, ExpiresAfter=5 sets Expires to
		// now plus 300000 ms.
		if (ContentHttp.CONTENT_EXPIRES_AFTER >= 0) {
			response.setDateHeader("Expires", System.currentTimeMillis() + ContentHttp.CONTENT_EXPIRES_AFTER);
		}
	}

	/**
	 * Lowercases the user agent and looks for any configured token: "Mozilla/5.0 (Windows NT;
	 * Trident/7.0)" contains "trident" and counts as IE. An empty agent never does.
	 */
	public static boolean isRequestFromIE(HTTPRequest request) throws WTException {
		String userAgent = request.getProperty("cgi.http_user_agent", "");
		if (logger.isDebugEnabled()) {
			logger.debug("isRequestFromIE: User agent is : " + userAgent);
		}

		if (userAgent.isEmpty()) {
			return false;
		}

		userAgent = userAgent.toLowerCase();
		for (String ieUserAgent : IE_USER_AGENTS) {
			if (userAgent.indexOf(ieUserAgent) >= 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("isRequestFromIE: User agent is IE as it contains : " + ieUserAgent);
				}
				return true;
			}
		}

        return false;
    }

	public static void addCacheHeader(HTTPResponse response, String fileName) throws WTException {
		if (response == null || fileName == null || fileName.isEmpty()) {
			return;
		}

		if (MIMES_NEEDING_CACHE_CONTROL.isEmpty()) {
			return;
		}

		boolean addCache = false;
		try {
			// With no dot, lastIndexOf gives -1 and the whole name is taken as the extension.
			// "Doc.PDF" gives "pdf", and with "pdf" configured the header becomes "max-age=300".
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

			if (extension != null && !extension.isEmpty()) {
				if (MIMES_NEEDING_CACHE_CONTROL.contains(extension.toLowerCase())) {
					addCache = true;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// ignore
		}

		if (addCache) {
			response.setHeader("Cache-Control", "max-age=" + CACHE_CONTROL_MAX_AGE);
		}
	}

}
