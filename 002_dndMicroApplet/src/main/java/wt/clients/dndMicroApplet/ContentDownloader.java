package wt.clients.dndMicroApplet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.ResourceBundle;

//===========================================================================

/**
 * Downloads a URL's content into a file; run on a thread of its own. Progress, completion and
 * failure are shown in the browser's status line through the applet.
 */
final class ContentDownloader implements Runnable
{
    private final DnDMicroApplet    applet;
    private final URL		    url;
    private final File		    file;
    private final ResourceBundle    rb;

    //-----------------------------------------------------------------------

    ContentDownloader(DnDMicroApplet applet, URL url, File file)
    {
	this.applet	= applet;
	this.url	= url;
	this.file	= file;

	rb = ResourceBundle.getBundle(RB.class.getName(), applet.getLocale());
    }

    //-----------------------------------------------------------------------

    public void run()
    {
	String name = url.toString();

	try
	{
	    URLConnection conn = url.openConnection();
	    if (conn instanceof HttpURLConnection)
	    {
		int responseCode = DropListener.getHTTPResponseCode((HttpURLConnection) conn);
		if (responseCode / 100 != 2)
		    throw new IOException("HTTP GET failed with status " + responseCode);
	    }

	    // Operation 1 opens an output stream on the file
	    FileOperation fileOp = new FileOperation(file, 1);
	    OutputStream out = (OutputStream) AccessController.doPrivileged(fileOp);
	    if (out == null)
		throw fileOp.getException();

	    long total = conn.getContentLength();
	    long start = System.currentTimeMillis();
	    long read = 0;

	    try (InputStream in = conn.getInputStream())
	    {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
		{
		    out.write(buf, 0, n);
		    read += n;
		    applet.showStatus(getProgressMessage(name, read, total, start));
		}
	    }
	    finally
	    {
		out.close();
	    }

	    applet.showStatus(format(RB.FILE_DOWNLOAD_COMPLETE, new Object[] { name }));
	}
	catch (Exception ex)
	{
	    ex.printStackTrace();
	    applet.showStatus(format(RB.FILE_DOWNLOAD_FAILED, new Object[] { name }));
	}
    }

    //-----------------------------------------------------------------------

    private String getProgressMessage(String name, long read, long total, long start)
    {
	double kRead = read / 1024.0;

	// Without a content length only the amount read so far can be shown.
	if (total <= 0)
	    return format(RB.K_DOWNLOADED_FORMAT, new Object[] { kRead, null, null, name });

	// The remaining time assumes the rate so far holds, e.g. half read after 10 s leaves 0:10.
	long secondsLeft = (System.currentTimeMillis() - start) * (total - read) / read / 1000;

	return format(RB.PERCENT_DOWNLOADED_FORMAT, new Object[]
		      {
			  kRead,
			  total / 1024.0,
			  100.0 * read / total,
			  name,
			  secondsLeft / 60,
			  secondsLeft % 60
		      });
    }

    //-----------------------------------------------------------------------

    private String format(String key, Object[] args)
    {
	return new MessageFormat(rb.getString(key), applet.getLocale()).format(args);
    }
}

//===========================================================================
