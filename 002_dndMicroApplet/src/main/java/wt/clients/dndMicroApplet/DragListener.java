/*
 * Acts as drag source for the applet component. When a drag gesture is seen, dragGestureRecognized
 * switches off the component's own drop target and starts the drag with this object as both
 * listener and Transferable. The flavors offered depend on the configured sources: a file list
 * when a URL is set, and text when a fixed string is set or a JavaScript function reports that
 * string data exists. A requested file list is built on the first getTransferData call, either as
 * a .url shortcut or as a shortcut to a temp file filled by a background download. It is cached
 * until dragDropEnd discards it and restores the drop target, while cursors follow the current
 * drop and user actions.
 */
package wt.clients.dndMicroApplet;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.ResourceBundle;

//===========================================================================

final class DragListener implements DragGestureListener,
                                    DragSourceListener,
                                    Transferable
{
    private static final String STRING_ENCODING = "utf-8";

    private final DnDMicroApplet    applet;
    private final Image		    dragImage;
    
    private final URL		    urlDragSource;
    private final String	    dragFileName;
    private final String	    stringDragSource;
    private final boolean	    downloadOnDrag;
    
    private final String	    hasStringDataFunc;
    private final String	    getStringDataFunc;
    private final String	    idString;
    
    /**
     * Holds just the id string as the JavaScript argument array; it is set only when
     * hasStringDataFunc is non-null and otherwise stays null.
     */
    private String[]		    jsFuncArgs;
    
    /**
     * Files handed out for the current drag, guarded by synchronizing on the list itself and
     * replaced at the end of each drag so the next drag builds new files.
     */
    private ArrayList<File>	    downloadedFiles;
    /**
     * Flavors offered when no string data is present, and those offered when it is; both fields
     * hold the same array unless a JavaScript availability function is configured.
     */
    private DataFlavor[]	    minSourceFlavors;
    private DataFlavor[]	    maxSourceFlavors;
    
    private DataFlavor		    textFlavor;
    
    
    /**
     * Whether the component's drop target was active when the drag began, so dragDropEnd
     * reactivates only a target this class switched off.
     */
    private boolean	    sourceDropWasActive;
    
    private final ResourceBundle rb;

    
    //-----------------------------------------------------------------------

    DragListener(
	DnDMicroApplet	    applet,
	Image		    dragImage,
	URL		    urlDragSource,
	String		    dragFileName,
	String		    stringDragSource,
	boolean		    downloadOnDrag,
	String		    hasStringDataFunc,
	String		    getStringDataFunc,
	String		    idString)
    {
	this.applet		= applet;
	this.dragImage		= dragImage;
	this.urlDragSource	= urlDragSource;
	this.dragFileName	= dragFileName;
	this.stringDragSource	= stringDragSource;
	this.downloadOnDrag	= downloadOnDrag;
	this.hasStringDataFunc	= hasStringDataFunc;
	this.getStringDataFunc	= getStringDataFunc;
	this.idString		= idString;
	
	if (hasStringDataFunc != null)
	    jsFuncArgs = new String[] { idString };
	
	// Bundle named after RB and chosen for the applet's locale; keys "0" and "1" supply default
	// file name prefixes.
	rb = ResourceBundle.getBundle(RB.class.getName(), applet.getLocale());
	
	downloadedFiles = new ArrayList<File>(1);
	
	// Must run after the source fields are assigned, since both flavor arrays are derived from
	// them.
	initFlavors();
    }

    //-----------------------------------------------------------------------

    private void initFlavors()
    {
	// File list flavor when there is a URL source, plus the string
	// flavors when string data is or may be available
	
	ArrayList<DataFlavor> flavors = new ArrayList<DataFlavor>(3);
	
	if (urlDragSource != null)
	    flavors.add(DataFlavor.javaFileListFlavor);
	
	if (stringDragSource != null)
	    addTextFlavors(flavors);
       
	// Example: with a URL and a fixed string, min holds the file list, string and text/plain
	// flavors; with only a URL plus hasStringDataFunc, min is just the file list and max adds the
	// two text flavors.
	minSourceFlavors = flavors.toArray(new DataFlavor[flavors.size()]);
	
	if (hasStringDataFunc == null)
	    maxSourceFlavors = minSourceFlavors;
	else
	{
	    addTextFlavors(flavors);
	    
	    maxSourceFlavors = flavors.toArray(new DataFlavor[flavors.size()]);
	}
    }
    
    //-----------------------------------------------------------------------
    
    private void addTextFlavors(ArrayList<DataFlavor> flavors)
    {
	flavors.add(DataFlavor.stringFlavor);
	
	try
	{
	    textFlavor = new DataFlavor("text/plain;charset="+STRING_ENCODING);
	}
	catch (Exception ex)
	{
	}
	
	flavors.add(textFlavor);
    }
    
    //-----------------------------------------------------------------------

    public void dragGestureRecognized(DragGestureEvent evt)
    {
	DropTarget dt = evt.getComponent().getDropTarget();
	if (dt != null)
	{
	    // Disable the source's own drop target for the duration of the drag
	    
	    sourceDropWasActive = dt.isActive();
	    // Keeps the component from accepting a drop of its own data during this drag.
	    dt.setActive(false);
	}
	else
	    sourceDropWasActive = false;

	Point dragOrigin = evt.getDragOrigin();
	// Negating the press point keeps the drag image's top-left at the component's top-left
	// relative to the cursor, so a press at (12, 7) gives offset (-12, -7).
	Point imageOffset = new Point(-dragOrigin.x, -dragOrigin.y);
	int dragAction = evt.getDragAction();

	// The gesture's action serves as both drop and user action, so the first cursor shows a
	// possible drop for that action.
	evt.getDragSource().startDrag(
            	    evt,
            	    getCursorForAction(dragAction, dragAction),
	    	    dragImage,
	    	    imageOffset,
	    	    this,
	    	    this);
    }
    
    //-----------------------------------------------------------------------

    public DataFlavor[] getTransferDataFlavors()
    {
	// Decided on every call, so the offered flavors follow the JavaScript function's answer at
	// that moment.
	return hasStringData() ? maxSourceFlavors : minSourceFlavors;
    }
    
    //-----------------------------------------------------------------------
    
    private boolean hasStringData()
    {
	if (stringDragSource != null)
	    return true;
	
	if (hasStringDataFunc == null)
	    return false;

	try
	{
	    // Only the text "true", in any letter case, counts as yes; a null result or any thrown
	    // error gives false.
	    return applet.callJavaScriptFunction(hasStringDataFunc,
		    	    jsFuncArgs, false).toString().equalsIgnoreCase("true");
	}
	catch (Throwable t)
	{
	    return false;
	}
    }

    //-----------------------------------------------------------------------

    public boolean isDataFlavorSupported(DataFlavor flav)
    {
	// Calls getTransferDataFlavors afresh, which may invoke the JavaScript availability function
	// each time.
	DataFlavor[] exportFlavors = getTransferDataFlavors();
	for (DataFlavor f : exportFlavors)
	{
	    if (f.equals(flav))
		return true;
	}
	
	return false;
    }
    
    //-----------------------------------------------------------------------
    
    public Object getTransferData(DataFlavor flav)
	throws UnsupportedFlavorException, IOException
    {
	if (! isDataFlavorSupported(flav))
	    throw new UnsupportedFlavorException(flav);
	
	if (DataFlavor.javaFileListFlavor.equals(flav))
	{
	    // Built once per drag, so repeated requests from the drop target get the same files
	    // instead of new temp files.
	    synchronized (downloadedFiles)
	    {
		if (downloadedFiles.isEmpty())
		    downloadedFiles.add(downloadOnDrag
	    		    ? downloadURLContentToFile()
	    		    : createHyperLinkFile(urlDragSource));
		
		// Returns the cached list object itself, which dragDropEnd later swaps out rather than
		// clears.
		return downloadedFiles;
	    }
	}
	
	if (DataFlavor.stringFlavor.equals(flav))
	    return getStringDragData();
	
	// The text flavor carries the same string as stringFlavor, delivered as a UTF-8 byte stream.
	if ((textFlavor != null) && textFlavor.equals(flav))
	    return new ByteArrayInputStream(getStringDragData().
	    			getBytes(STRING_ENCODING));
	
	throw new UnsupportedFlavorException(flav);
    }
    
    //-----------------------------------------------------------------------

    private String getStringDragData()
    {
	// A fixed string takes precedence over the JavaScript getter, and a null result from the
	// getter yields an empty string.
	if (stringDragSource != null)
	    return stringDragSource;
	
	if (getStringDataFunc != null)
	{
	    Object o = applet.callJavaScriptFunction(getStringDataFunc,
							jsFuncArgs, false);
	    return (o != null) ? o.toString() : "";
	}
	
	return "";
    }
    
    //-----------------------------------------------------------------------
    
    private String getHyperlinkFilePrefix()
    {
	// "0" is the resource key of the default hyperlink file prefix
	return dragFileName != null
		    ? dragFileName
		    : rb.getString("0");
    }
    
    //-----------------------------------------------------------------------
    
    private File createHyperLinkFile(URL url) throws IOException
    {
	File f = null;
	
	try
	{
	    // The ".url" suffix makes the file a shortcut; its prefix is dragFileName when given, else
	    // the bundle default.
	    f = createTempFile(getHyperlinkFilePrefix(), ".url");
	    
	    FileOutputStream out = null;
	    OutputStreamWriter writer = null;
	
	    try
	    {
		out = getFileOutputStream(f);
		writer = new OutputStreamWriter(out);
	
		// Create a Windows-compatible hyperlink file with DOS line
		// terminators.
	
		writer.write("[DEFAULT]\r\n" +
			"BASEURL=" + url + "\r\n" +
	    		"[InternetShortcut]\r\n" +
			"URL=" + url + "\r\n");
	    }
	    finally
	    {
		if (writer != null)
		    writer.close();
		if (out != null)
		    out.close();
	    }
	    
	    return f;
	}
	finally
	{
	    // We never want this temp file to get deleted
	    
	    FileOperation.stopTracking(f);
	}
    }
    
    //-----------------------------------------------------------------------
    
    private File createTempFile(String prefix, String suffix) throws IOException
    {
	FileOperation fileOp = new FileOperation(prefix, suffix);
	// Failures are not thrown out of the privileged action; they are read back with getException
	// in handleExceptions, which must follow it.
	File f = (File) AccessController.doPrivileged(fileOp);
	handleExceptions(fileOp);
	return f;
    }
    
    //-----------------------------------------------------------------------
	
    private FileOutputStream getFileOutputStream(File f) throws IOException
    {
	// Operation 1 opens an output stream on the file
	FileOperation fileOp = new FileOperation(f, 1);
	FileOutputStream out = (FileOutputStream) AccessController.doPrivileged(fileOp);
	handleExceptions(fileOp);
	return out;
    }
    
    //-----------------------------------------------------------------------
                    
    private void handleExceptions(FileOperation fileOp) throws IOException
    {
	// An IOException passes through unchanged, while any other recorded exception is rethrown as a
	// new IOException carrying only its message.
	Exception ex = fileOp.getException();
	if (ex instanceof IOException)
	    throw (IOException) ex;
	
	if (ex != null)
	    throw new IOException(ex.getMessage());
    }
    
    //-----------------------------------------------------------------------
    
    private File downloadURLContentToFile() throws IOException
    {
	// An empty temp file named after dragFileName receives the content; "report.tar.gz" gives
	// prefix "report.tar" and suffix ".gz".
	File downloadableFile = createTempFile(getFileNamePrefix(), getFileNameSuffix());
	
	// The drop target receives a shortcut pointing at the temp file's file: URL, not the temp file
	// itself.
	File f = createHyperLinkFile(downloadableFile.toURI().toURL());
	
	// The download runs on its own thread, so the shortcut is returned at once while content may
	// still be arriving.
	ContentDownloader downloader = new ContentDownloader(applet, urlDragSource, downloadableFile);
	(new Thread(downloader)).start();

	return f;
    }
    
    //-----------------------------------------------------------------------
    
    private String getFileNamePrefix()
    {
	// "1" is the resource key of the default download file prefix
	if (dragFileName == null)
	    return rb.getString("1");
    
	// Only the last dot splits the name; "README" has none, so the whole name is the prefix and
	// getFileNameSuffix returns "".
	int extIndex = dragFileName.lastIndexOf('.');
	return (extIndex >= 0) ? dragFileName.substring(0, extIndex)
			       : dragFileName;
    }
    
    //-----------------------------------------------------------------------
	
    private String getFileNameSuffix()
    {
	if (dragFileName == null)
	    return ".data";
    
	int extIndex = dragFileName.lastIndexOf('.');
	return (extIndex >= 0) ? dragFileName.substring(extIndex) : "";
    }
    
    //-----------------------------------------------------------------------
    
    public void dragEnter(DragSourceDragEvent evt)
    {
	updateCursorForEvent(evt);
    }
    
    //-----------------------------------------------------------------------
    
    public void dragOver(DragSourceDragEvent evt)
    {
        updateCursorForEvent(evt);
    }
    
    //-----------------------------------------------------------------------
    
    public void dropActionChanged(DragSourceDragEvent evt)
    {
   	updateCursorForEvent(evt);
    }

    //-----------------------------------------------------------------------
    
    public void dragExit(DragSourceEvent evt)
    {
    }

    //-----------------------------------------------------------------------
    
    public void dragDropEnd(DragSourceDropEvent evt)
    {
	// Replacing the list rather than clearing it leaves any list already returned to a drop target
	// intact.
	synchronized (downloadedFiles)
	{
	    // Forget the files of this drag so the next drag creates
	    // fresh ones.

	    downloadedFiles = new ArrayList<File>(1);
	}
	
	if (sourceDropWasActive)
	{
	    // Reactivated only when it was active before the drag, as recorded by
	    // dragGestureRecognized.
	    DropTarget dt = evt.getDragSourceContext().getComponent().
    						getDropTarget();
	    if (dt != null)
		dt.setActive(true);
	}
    }
    
    //-----------------------------------------------------------------------
    
    private void updateCursorForEvent(DragSourceDragEvent evt)
    {
	evt.getDragSourceContext().setCursor(
		getCursorForAction(
			evt.getDropAction(),
			evt.getUserAction()));
    }

    //-----------------------------------------------------------------------
    
    private Cursor getCursorForAction(int dropAction, int userAction)
    {
	boolean noDrop = (dropAction == DnDConstants.ACTION_NONE);
	// When no drop is possible, the user's chosen action picks the cursor family, shown in its
	// no-drop form.
	int action = noDrop ? userAction : dropAction;
	
	// Move is tested before copy and link, so ACTION_COPY_OR_MOVE shows a move cursor; drop action
	// NONE with user action COPY yields DefaultCopyNoDrop.
	if ((action & DnDConstants.ACTION_MOVE) != 0)
	    return noDrop ? DragSource.DefaultMoveNoDrop
			  : DragSource.DefaultMoveDrop;

	if ((action & DnDConstants.ACTION_COPY) != 0)
	    return noDrop ? DragSource.DefaultCopyNoDrop
			  : DragSource.DefaultCopyDrop;

	if ((action & DnDConstants.ACTION_LINK) != 0)
	    return noDrop ? DragSource.DefaultLinkNoDrop
			  : DragSource.DefaultLinkDrop;

	// An action with no move, copy or link bit falls back to the move no-drop cursor.
	return DragSource.DefaultMoveNoDrop;
    }
}

//===========================================================================
