package wt.clients.dndMicroApplet;

import java.io.File;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

//===========================================================================

/**
 * One file operation, run through AccessController.doPrivileged so that a signed applet may do it
 * whatever page code is on the stack. The operation is chosen by number; run() returns its result
 * or null, and a failure is kept for getException(). Temp files it creates are tracked and deleted
 * by deleteTrackedFiles() unless stopTracking() is called for them.
 */
final class FileOperation implements PrivilegedAction<Object>
{
    private static final int CREATE_TEMP_FILE	= 0;
    private static final int OPEN_OUTPUT_STREAM	= 1;
    private static final int DELETE		= 2;
    private static final int IS_DIRECTORY	= 3;

    private static final Set<File> trackedFiles = new HashSet<File>();

    private final File		    file;
    private final int		    operation;
    private final String	    prefix;
    private final String	    suffix;

    private Exception		    exception;

    //-----------------------------------------------------------------------

    /**
     * Creates a temp file named from prefix and suffix; File.createTempFile wants a prefix of three
     * characters or more.
     */
    FileOperation(String prefix, String suffix)
    {
	this.file	= null;
	this.operation	= CREATE_TEMP_FILE;
	this.prefix	= prefix;
	this.suffix	= suffix;
    }

    //-----------------------------------------------------------------------

    FileOperation(File file, int operation)
    {
	this.file	= file;
	this.operation	= operation;
	this.prefix	= null;
	this.suffix	= null;
    }

    //-----------------------------------------------------------------------

    public Object run()
    {
	try
	{
	    switch (operation)
	    {
		case CREATE_TEMP_FILE:
		    File f = File.createTempFile(prefix, suffix);
		    synchronized (trackedFiles)
		    {
			trackedFiles.add(f);
		    }
		    return f;

		case OPEN_OUTPUT_STREAM:
		    return new FileOutputStream(file);

		case DELETE:
		    return Boolean.valueOf(file.delete());

		case IS_DIRECTORY:
		    return Boolean.valueOf(file.isDirectory());

		default:
		    throw new IllegalArgumentException("Unknown file operation " + operation);
	    }
	}
	catch (Exception ex)
	{
	    exception = ex;
	    return null;
	}
    }

    //-----------------------------------------------------------------------

    Exception getException()
    {
	return exception;
    }

    //-----------------------------------------------------------------------

    static void stopTracking(File f)
    {
	synchronized (trackedFiles)
	{
	    trackedFiles.remove(f);
	}
    }

    //-----------------------------------------------------------------------

    static void deleteTrackedFiles()
    {
	ArrayList<File> files;
	synchronized (trackedFiles)
	{
	    files = new ArrayList<File>(trackedFiles);
	    trackedFiles.clear();
	}

	for (File f : files)
	    AccessController.doPrivileged(new FileOperation(f, DELETE));
    }
}

//===========================================================================
