package wt.clients.dndMicroApplet;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

//===========================================================================

/**
 * A small applet on a page of the server: files or text dropped on it go to the page's URLs or
 * JavaScript functions (DropListener), a URL or text can be dragged out of it (DragListener), and
 * a double click opens a document (ShowDocOnDblClick). Everything is set by the applet parameters
 * of HTTPParameterConstants.
 */
public class DnDMicroApplet extends Applet implements HTTPParameterConstants
{
    private static final long serialVersionUID = 1L;

    /**
     * Lets a "javascript:" URL be built; the browser runs it, it is never opened here.
     */
    private static final URLStreamHandler JAVASCRIPT_HANDLER = new URLStreamHandler()
    {
	protected URLConnection openConnection(URL u) throws IOException
	{
	    throw new IOException("Only the browser runs " + u);
	}
    };

    private Image		    image;
    private boolean		    dragOverState;

    /**
     * Null when no drag source parameter is given.
     */
    DragListener		    dragListener;

    //-----------------------------------------------------------------------

    public void init()
    {
	String idString = getParameter(ID_STRING);

	URL imageURL = getURLParameter(IMAGE);
	if (imageURL != null)
	    image = getImage(imageURL);

	new DropTarget(this, new DropListener(
		    this,
		    getParameter(FILE_DROP_JS_FUNC),
		    getParameter(JS_FILE_DELIM),
		    getURLParameter(FILE_DROP_URL),
		    Boolean.parseBoolean(getParameter(ACCEPT_DIR_DROPS)),
		    getParameter(STRING_DROP_JS_FUNC),
		    getURLParameter(STRING_DROP_URL),
		    getURLParameter(DROP_POST_URL),
		    getURLParameter(RETURN_URL),
		    idString));

	URL urlDragSource = getURLParameter(URL_DRAG_SOURCE);
	String stringDragSource = getParameter(STRING_DRAG_SOURCE);
	String hasStringDataFunc = getParameter(HAS_STRING_DATA_FUNC);

	if (urlDragSource != null || stringDragSource != null || hasStringDataFunc != null)
	{
	    // The image shown by the applet is also the drag image.
	    dragListener = new DragListener(
		    this,
		    image,
		    urlDragSource,
		    getParameter(DRAG_FILE_NAME),
		    stringDragSource,
		    Boolean.parseBoolean(getParameter(DOWNLOAD_ON_DRAG)),
		    hasStringDataFunc,
		    getParameter(GET_STRING_DATA_FUNC),
		    idString);
	    SimpleDragGestureRecognizer.register(this, dragListener);
	}

	URL dblClickURL = getURLParameter(DBL_CLICK_URL);
	if (dblClickURL != null)
	    addMouseListener(new ShowDocOnDblClick(this, dblClickURL));
    }

    //-----------------------------------------------------------------------

    public void destroy()
    {
	// Temp files still tracked (downloaded content) go with the applet.
	FileOperation.deleteTrackedFiles();
    }

    //-----------------------------------------------------------------------

    private URL getURLParameter(String name)
    {
	String value = getParameter(name);
	try
	{
	    // Relative URLs are resolved against the page.
	    return value != null ? new URL(getDocumentBase(), value) : null;
	}
	catch (MalformedURLException ex)
	{
	    throw new IllegalArgumentException(name + ": " + ex.getMessage(), ex);
	}
    }

    //-----------------------------------------------------------------------

    public void paint(Graphics g)
    {
	if (image != null)
	    g.drawImage(image, 0, 0, this);

	// A frame around the applet shows that a drop would be taken.
	if (dragOverState)
	    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    //-----------------------------------------------------------------------

    void enterDragOverState()
    {
	if (! dragOverState)
	{
	    dragOverState = true;
	    repaint();
	}
    }

    //-----------------------------------------------------------------------

    void exitDragOverState()
    {
	if (dragOverState)
	{
	    dragOverState = false;
	    repaint();
	}
    }

    //-----------------------------------------------------------------------

    void showDocumentInCurrentWindow(URL url)
    {
	getAppletContext().showDocument(url, "_self");
    }

    //-----------------------------------------------------------------------

    /**
     * Calls a JavaScript function of the page with string arguments by showing a "javascript:" URL
     * in the current window. That way gives no result back, and a page showing such a URL is
     * replaced by the call's result, so only calls made for their effect (resultIgnored) are made;
     * the others are not made and give null.
     */
    Object callJavaScriptFunction(String func, String[] args, boolean resultIgnored)
    {
	if (! resultIgnored)
	    return null;

	// void() keeps the page, e.g. "javascript:void(f('a','b'))".
	StringBuilder sb = new StringBuilder("javascript:void(");
	sb.append(func).append('(');
	for (int i = 0; i < args.length; ++i)
	{
	    if (i > 0)
		sb.append(',');
	    sb.append('\'').append(escapeForJavaScriptURL(args[i])).append('\'');
	}
	sb.append("))");

	try
	{
	    showDocumentInCurrentWindow(new URL(null, sb.toString(), JAVASCRIPT_HANDLER));
	}
	catch (MalformedURLException ex)
	{
	    ex.printStackTrace();
	}
	return null;
    }

    //-----------------------------------------------------------------------

    private static String escapeForJavaScriptURL(String str)
    {
	// A string literal in single quotes; '%' is escaped because the browser URL-decodes the URL.
	return str.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
		  .replace("\n", "\\n").replace("%", "%25");
    }

    //-----------------------------------------------------------------------

    /**
     * False: JavaScript is reached only through "javascript:" URLs, never through the browser's
     * JSObject, whatever the call.
     */
    boolean willCallJavaScriptViaJSObject(boolean resultIgnored)
    {
	return false;
    }

    //-----------------------------------------------------------------------

    boolean isRunningInMSIE()
    {
	// The host names its browser in the "browser" system property.
	return String.valueOf(System.getProperty("browser")).indexOf("MSIE") >= 0;
    }
}

//===========================================================================
