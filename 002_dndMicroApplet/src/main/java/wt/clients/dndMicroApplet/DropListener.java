/*
 * Handles drops onto the applet component, accepting a Java file list when a file handler is
 * configured and any text flavor when a string handler is configured. While a drag hovers, each
 * drag event re-checks the offered flavors, accepts or rejects the drag and toggles the applet's
 * drag-over state. On drop, text is preferred over files, and the data goes either to a JavaScript
 * function or to a URL. That URL is built as a GET query when short enough; otherwise the
 * parameters are first POSTed so that only the server's reply travels in the GET. Each drop ends
 * by completing or rejecting it and leaving the drag-over state.
 */
package wt.clients.dndMicroApplet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//===========================================================================

final class DropListener implements DropTargetListener, HTTPParameterConstants
{
    /**
     * Upper bound on the estimated GET URL length; beyond it invokeURL switches to POST or fails.
     */
    private static final int MAX_GET_URL_LENGTH = 2047;
    /**
     * Prefixed to every query string and POST body ahead of the drop parameters.
     */
    private static final String UTF8_PARAM_STUFF = "u8=&";

    private final DnDMicroApplet	    applet;
    private final String		    fileDropJSFunc;
    private final String		    jsFileDelim;
    private final URL			    fileDropURL;
    private final boolean		    acceptDirDrops;
    private final String		    stringDropJSFunc;
    private final URL			    stringDropURL;
    private final URL			    dropPostURL;
    private final URL			    returnURL;
    private final String		    idString;
    private final boolean		    isFileDropHandler;
    private final boolean		    isStringDropHandler;
    
    //-----------------------------------------------------------------------
    
    DropListener(
	DnDMicroApplet	    applet,
	String		    fileDropJSFunc,
	String		    jsFileDelim,
	URL		    fileDropURL,
	boolean		    acceptDirDrops,
	String		    stringDropJSFunc,
	URL		    stringDropURL,
	URL		    dropPostURL,
	URL		    returnURL,
	String		    idString)
    {
	this.applet		= applet;
	this.fileDropJSFunc	= fileDropJSFunc;
	this.jsFileDelim	= jsFileDelim;
	this.fileDropURL	= fileDropURL;
	this.acceptDirDrops	= acceptDirDrops;
	this.stringDropJSFunc	= stringDropJSFunc;
	this.stringDropURL	= stringDropURL;
	this.dropPostURL	= dropPostURL;
	this.returnURL		= returnURL;
	this.idString		= idString;
	
	// A handler counts as present when either its JavaScript function or its URL is set, and the
	// JavaScript function is used when both are.
	isFileDropHandler	= fileDropJSFunc != null || fileDropURL != null;
	isStringDropHandler	= stringDropJSFunc != null || stringDropURL != null;
    }

    //-----------------------------------------------------------------------

    public void dragEnter(DropTargetDragEvent evt)
    {
	handleDragEvent(evt);
    }
    
    //-----------------------------------------------------------------------
    
    public void dragOver(DropTargetDragEvent evt)
    {
	handleDragEvent(evt);
    }
    
    //-----------------------------------------------------------------------
    
    public void dropActionChanged(DropTargetDragEvent evt)
    {
	handleDragEvent(evt);
    }

    //-----------------------------------------------------------------------
    
    public void dragExit(DropTargetEvent evt)
    {
	applet.exitDragOverState();
    }

    //-----------------------------------------------------------------------
    
    private void handleDragEvent(DropTargetDragEvent evt)
    {
	if (hasAcceptableData(evt))
	{
	    applet.enterDragOverState();
	    // Accepts copy, move and link so the source's chosen action stands; evt.getDropAction
	    // later reports it to the handlers.
	    evt.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
	}
	else
	{
	    applet.exitDragOverState();
	    evt.rejectDrag();
	}
    }
    
    //-----------------------------------------------------------------------

    private boolean hasAcceptableData(DropTargetDragEvent evt)
    {
	// Text is acceptable when selectBestTextFlavor finds any text flavor among those currently
	// offered.
	return (
		(isFileDropHandler
		    	&& evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
	    	||
		(isStringDropHandler
		    	&& DataFlavor.selectBestTextFlavor
			    	(evt.getCurrentDataFlavors()) != null));
    }
    
    //-----------------------------------------------------------------------

    public void drop(DropTargetDropEvent evt)
    {
	boolean dropAccepted = false;
	
	try
	{
	    DataFlavor usableFlavor;
	    
	    // The string branch is tried first, so a source offering both text and a file list is
	    // handled as a text drop when a string handler exists.
	    if (isStringDropHandler && (usableFlavor = DataFlavor.
	    			    selectBestTextFlavor(evt.getCurrentDataFlavors())) != null)
	    {
		// acceptDrop must come before reading the transferable; dropAccepted then records that the
		// drop must end with dropComplete instead of rejectDrop.
		evt.acceptDrop(DnDConstants.ACTION_COPY);
		dropAccepted = true;
		doStringDrop(evt, getStringFromDrop(evt.getTransferable(), usableFlavor));
	    }
	    else if (isFileDropHandler
		    	&& evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
	    {
		evt.acceptDrop(DnDConstants.ACTION_COPY);
		dropAccepted = true;
		doFileDrop(evt, (List) getTransferData(evt.getTransferable(), DataFlavor.javaFileListFlavor));
	    }
	}
	catch (Exception ex)
	{
	    // Failures are printed; an accepted drop is completed as unsuccessful, while one never
	    // accepted is rejected in the finally block.
	    ex.printStackTrace();
	    
	    if (dropAccepted)
		evt.dropComplete(false);
	}
	finally
	{
	    applet.exitDragOverState();

	    if (! dropAccepted)
		evt.rejectDrop();
	}
    }
    
    //-----------------------------------------------------------------------
    
    private static Object getTransferData(final Transferable transferable, final DataFlavor flavor)
	throws UnsupportedFlavorException, IOException
    {
	try
	{
	    // Reads the transferable inside a privileged block, so permission checks during the read
	    // are made against this code's own permissions instead of its callers'.
	    return AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
	    {
		public Object run() throws UnsupportedFlavorException, IOException
	        {
		    return transferable.getTransferData(flavor);
		}
	    });
	}
	catch (PrivilegedActionException ex)
	{
	    Throwable t = ex.getCause();
	    if (t instanceof UnsupportedFlavorException)
		throw (UnsupportedFlavorException) t;
	    
	    // run declares only these two checked exceptions, so any other cause is an IOException.
	    throw (IOException) t;
	}
    }
    
    //-----------------------------------------------------------------------
    
    private String getStringFromDrop(Transferable transferable, DataFlavor usableFlavor) throws Exception
    {
	// stringFlavor gives its data as an Object; other text flavors are
	// read through a Reader.
	
	if (DataFlavor.stringFlavor.equals(usableFlavor))
	    return (String) getTransferData(transferable, usableFlavor);
    
	StringBuilder sb = new StringBuilder();
	int i;

	Reader reader = null;
	BufferedReader bufferedReader = null;

	try
	{
	    reader = usableFlavor.getReaderForText(transferable);

	    bufferedReader = new BufferedReader(reader);

	    // Reads one char at a time until end of stream, building the whole text in memory.
	    while ((i = bufferedReader.read()) != -1)
		sb.append((char) i);
	}
	finally
	{
	    if (bufferedReader != null)
		bufferedReader.close();
	    
	    if (reader != null)
		reader.close();
	}

	return sb.toString();
    }
    
    //-----------------------------------------------------------------------
    
    private void doStringDrop(DropTargetDropEvent evt, String str) throws Exception
    {
	// The drop action is sent as its decimal DnDConstants value, e.g. "1" for ACTION_COPY.
	String dropAct = Integer.toString(evt.getDropAction());
	
	if (stringDropJSFunc != null)
	{
	    // The drop is completed before the script runs; the script receives the id, the action and
	    // the text.
	    evt.dropComplete(true);

	    applet.callJavaScriptFunction(stringDropJSFunc,
					new String[] { idString, dropAct, str },
					true);
	}
	else
	{
	    // Without a JavaScript function the string URL is used, with drpAct and string as its
	    // parameters.
	    HashMap postMap = new HashMap();
	    postMap.put("drpAct", dropAct);
	    postMap.put("string", str);
	    
	    invokeURL(evt, stringDropURL, postMap);
	}
    }
    
    //-----------------------------------------------------------------------
    
    private void doFileDrop(DropTargetDropEvent evt, List fileList) throws Exception
    {
	List fileList2 = filterFileList(fileList);
	// Reached when the source list was empty or every item was a directory removed by
	// filterFileList; the drop is reported unsuccessful and no handler runs.
	if (fileList2.isEmpty())
	{
	    evt.dropComplete(false);
	    return;
	}
	
	String dropAct = Integer.toString(evt.getDropAction());
	
	if (fileDropJSFunc != null)
	{
	    // Names are escaped only when calls go through JSObject and the browser is not MSIE.
	    boolean unicodeReady = applet.willCallJavaScriptViaJSObject(true) && ! applet.isRunningInMSIE();
	    
	    StringBuilder sb = new StringBuilder();
	    int n = fileList2.size();
	    
	    if (jsFileDelim == null)
	    {
		// Without a delimiter each name is preceded by File.pathSeparatorChar, so on Windows C:\a
		// and C:\b give ";C:\a;C:\b".
		for (int i = 0; i < n; ++i)
		{
		    sb.append(File.pathSeparatorChar);

		    String fn = fileList2.get(i).toString();
		    sb.append((unicodeReady) ? escapeForNSJSObject(fn) : fn);
		}
	    }
	    else
	    {
		// With a delimiter the names are joined by it with none at either end, e.g. "a|b" for
		// delimiter "|".
		for (int i = 0; i < n; ++i)
		{
		    String fn = fileList2.get(i).toString();
		    sb.append((unicodeReady) ? escapeForNSJSObject(fn) : fn);
		    
		    if (i < n - 1)
			sb.append(jsFileDelim);
		}
	    }

	    String dropStr = sb.toString();
	    
	    evt.dropComplete(true);
	    
	    // The last argument is File.separator written twice, e.g. two backslashes on Windows or
	    // "//" on Unix-like systems.
	    applet.callJavaScriptFunction(fileDropJSFunc,
					new String[]
					{
					    idString,
					    dropAct,
					    dropStr,
					    File.separator + File.separator
					},
					true);
	}
	else
	{
	    // The list value expands into one file parameter per File, each in its string form.
	    HashMap postMap = new HashMap();
	    postMap.put("drpAct", dropAct);
	    postMap.put("file", fileList2);
	    
	    invokeURL(evt, fileDropURL, postMap);
	}
    }
    
    //-----------------------------------------------------------------------
    
    private static String escapeForNSJSObject(String str)
    {
	// Replace backslashes and quotes in file names passed through JSObject
	
	return str.replace('\\', '/').replace('\'', '>');
    }
    
    //-----------------------------------------------------------------------
    
    private List<File> filterFileList(List<File> srcList)
    {
	// With directories allowed the source list itself is returned, not a copy.
	if (acceptDirDrops)
	    return srcList;
	
	int n = srcList.size();
	ArrayList<File> destList = new ArrayList<File>(n);
	
	for (int i = 0; i < n; ++i)
	{
	    File f = srcList.get(i);
	    if (! isDirectory(f))
    		destList.add(f);
	}
	
	return destList;
    }
    
    //-----------------------------------------------------------------------
    
    private boolean isDirectory(File f)
    {
	try
	{
	    // Operation 3 tests whether the file is a directory
	    FileOperation fileOp = new FileOperation(f, 3);
	    // Compared by identity with Boolean.TRUE; any other result or any exception counts as not
	    // a directory, so that file is kept.
	    return AccessController.doPrivileged(fileOp) == Boolean.TRUE;
	}
	catch (Exception ex)
	{
	    return false;
	}
    }
    
    //-----------------------------------------------------------------------
    
    private void invokeURL(DropTargetDropEvent evt, URL url, HashMap postMap) throws Exception
    {
	String urlStr	= url.toString();
	String params1	= buildHTTPParamString(postMap);
	String params2;
	
	if (returnURL != null)
	{
	    HashMap paramMap2 = new HashMap();
	    paramMap2.put("returnURL", returnURL);
	    
	    params2 = buildHTTPParamString(paramMap2);
	}
	else
	    params2 = null;
	
	// Estimates the GET URL as base, drop parameters, the fixed prefix and one separator, plus
	// returnURL and its '&' when present; a 100-char URL with 1,990 chars of parameters gives
	// 2,095, over the limit.
	int urlGetLen = urlStr.length() + params1.length() + UTF8_PARAM_STUFF.length() + 1;
	if (params2 != null)
	    urlGetLen += params2.length() + 1;
	
	URL finalURL;
	
	// Only an over-long request with a POST URL takes this path; an over-long one without it
	// throws below, so the drop ends as failed.
	if (urlGetLen > MAX_GET_URL_LENGTH && dropPostURL != null)
	{
	    // POST request -----------------------------------------
	    
	    String POSTDataStr = UTF8_PARAM_STUFF + params1;

	    URLConnection conn = dropPostURL.openConnection();
	    conn.setAllowUserInteraction(true);

	    HttpURLConnection httpConn = (conn instanceof HttpURLConnection)
	    				? (HttpURLConnection) conn : null;
	    
	    if (httpConn != null)
		httpConn.setRequestMethod("POST");

	    conn.setDoInput(true);
	    conn.setDoOutput(true);

	    conn.setRequestProperty(
		    "Content-Type",
		    "application/x-www-form-urlencoded");
	    
	    // Length counts chars, which equals bytes here because the prefix, keys and URL-encoded
	    // values are all ASCII.
	    conn.setRequestProperty(
		    "Content-Length",
		    Integer.toString(POSTDataStr.length()));
	    
	    OutputStream out = null;
	    PrintWriter writer = null;
	    
	    try
            {
		out = conn.getOutputStream();
		writer = new PrintWriter(out);
		writer.print(POSTDataStr);
	    }
	    finally
	    {
		if (writer != null)
		    writer.close();

		if (out != null)
		    out.close();
	    }

	    if (httpConn != null)
	    {
		int responseCode = getHTTPResponseCode(httpConn);
    	
		// Any status outside 200 to 299 aborts the drop.
		if (responseCode / 100 != 2)
		    throw new Exception("HTTP POST failed with status " + responseCode);
	    }

	    // Hand the returned info off to a GET request

	    int postRetDataLen = conn.getContentLength();
	    // Sized from Content-Length when the server gives one; -1 or 0 falls back to a default
	    // buffer.
	    StringBuffer POSTRetDataBuf = postRetDataLen > 0
					? new StringBuffer(postRetDataLen)
					: new StringBuffer();

	    InputStream in = null;
	    BufferedInputStream bufferedIn = null;

	    try
	    {
		in = conn.getInputStream();

		bufferedIn = new BufferedInputStream(in);

		int i;
		// Each byte read becomes one char of the reply.
		while ((i = bufferedIn.read()) != -1)
		    POSTRetDataBuf.append((char) i);
	    }
	    finally
	    {
		if (bufferedIn != null)
		    bufferedIn.close();

		if (in != null)
		    in.close();
	    }
	    
	    // The whole POST reply becomes a single URL-encoded dataId parameter of the GET sent to
	    // the original URL, with returnURL appended when set.
	    String encodedPOSTData = URLEncoder.encode(POSTRetDataBuf.toString(), "UTF-8");
	    finalURL = createGetRequestURL(urlStr, "dataId=" + encodedPOSTData, params2);
	}
	else
	{
	    // GET request -----------------------------------------
	    
	    if (urlGetLen > MAX_GET_URL_LENGTH)
		throw new Exception("Maximum GET URL length exceeded but no POST URL was provided");
	    
	    finalURL = createGetRequestURL(urlStr, params1, params2);
	}
	
	// The drop is completed before the applet navigates the current window to the built URL.
	evt.dropComplete(true);
	applet.showDocumentInCurrentWindow(finalURL);
    }
    
    //-----------------------------------------------------------------------
    
    static int getHTTPResponseCode(HttpURLConnection conn) throws Exception
    {
	try
	{
	    return conn.getResponseCode();
	}
	catch (FileNotFoundException ex)
	{
	    // If the first call throws, asking a second time returns the code.
	    
	    return conn.getResponseCode();
	}
    }
    
    //-----------------------------------------------------------------------
    
    private URL createGetRequestURL(String url, String params1, String params2)
    				throws Exception
    {
	StringBuilder sb = new StringBuilder(url);
	
	if (url.indexOf('?') < 0)
	    sb.append('?');
	else if (! url.endsWith("?") && ! url.endsWith("&"))
	    sb.append('&');
	
	sb.append(UTF8_PARAM_STUFF);
	sb.append(params1);
	
	if (params2 != null)
	{
	    sb.append('&');
	    sb.append(params2);
	}
	
	return new URL(sb.toString());
    }
    
    //-----------------------------------------------------------------------
    
    private String buildHTTPParamString(HashMap paramMap) throws Exception
    {
	StringBuffer buf = new StringBuffer();

	// Parameters follow the map's iteration order, joined by '&'; drpAct=1 with file=[a, b] yields
	// "drpAct=1" and "file=a&file=b" joined in either order.
	Iterator allParams = paramMap.entrySet().iterator();
	while (allParams.hasNext())
	{
	    Map.Entry entry = (Map.Entry) allParams.next();

	    Object key = entry.getKey();
	    Object val = entry.getValue();

	    if (val instanceof List)
	    {
		List vals = (List) val;
		int n = vals.size();

		for (int i = 0; i < n; ++i)
		{
		    appendOneParam(buf, key, vals.get(i));
		    if (i < n - 1)
			buf.append('&');
		}
	    }
	    else
		appendOneParam(buf, key, val);
	    
	    if (allParams.hasNext())
		buf.append('&');
    	}

	return buf.toString();
    }
    
    //-----------------------------------------------------------------------
    
    private void appendOneParam(StringBuffer buf, Object key, Object val) throws Exception
    {
	// Keys are written unencoded, while values are UTF-8 URL-encoded, so "a b/c" becomes
	// "a+b%2Fc".
	buf.append(key);
	buf.append('=');

	String valString = val.toString();
	if (valString != null)
	    buf.append(URLEncoder.encode(valString, "UTF-8"));
    }
    
}

//===========================================================================
