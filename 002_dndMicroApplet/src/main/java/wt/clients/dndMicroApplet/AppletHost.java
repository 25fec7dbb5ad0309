/*
 * Runs DnDMicroApplet outside a browser by being both its stub and its context. start parses
 * name=value arguments into the parameter map, sizes and frames the applet, then calls init, shows
 * the frame and calls start, in the order a browser would. close stops and destroys the applet and
 * disposes the frame, and closing the window calls it too. Document base and code base are both
 * the working directory as a file URL, so relative parameter URLs resolve inside it. showDocument
 * and showStatus write to standard output, which is where callers can observe them.
 */
package wt.clients.dndMicroApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//===========================================================================

/**
 * Does the browser plug-in's part for DnDMicroApplet: shows it in a Frame and hands it the
 * parameters given on the command line as name=value (width and height size it). The document
 * base is the working directory. A document to show is requested from its URL, as a browser
 * would, and named on standard output with the status messages; a "javascript:" URL is only
 * named there, as no page runs it.
 */
public final class AppletHost implements AppletStub, AppletContext
{
    private final Map<String, String>	params = new HashMap<String, String>();
    private final Frame			frame = new Frame("DnDMicroApplet");
    final DnDMicroApplet		applet = new DnDMicroApplet();

    //-----------------------------------------------------------------------

    public static void main(String[] args) throws Exception
    {
	start(args);
    }

    //-----------------------------------------------------------------------

    static AppletHost start(String... args)
    {
	AppletHost host = new AppletHost();
	for (String arg : args)
	{
	    // The split is at the first '=', so "a=b=c" gives name "a" and value "b=c". An argument
	    // without '=' gives i of -1, and substring then throws StringIndexOutOfBoundsException.
	    int i = arg.indexOf('=');
	    host.params.put(arg.substring(0, i), arg.substring(i + 1));
	}

	// The stub is set before init, because init reads every parameter through it.
	host.applet.setStub(host);
	// A missing width or height defaults to 100 pixels, and a non-numeric value throws
	// NumberFormatException.
	host.applet.setPreferredSize(new Dimension(
		Integer.parseInt(host.params.getOrDefault("width", "100")),
		Integer.parseInt(host.params.getOrDefault("height", "100"))));
	host.frame.add(host.applet);
	host.frame.addWindowListener(new WindowAdapter()
	{
	    public void windowClosing(WindowEvent e)
	    {
		host.close();
	    }
	});

	host.applet.init();
	// pack sizes the frame from the applet's preferred size set above.
	host.frame.pack();
	host.frame.setVisible(true);
	host.applet.start();
	return host;
    }

    //-----------------------------------------------------------------------

    void close()
    {
	applet.stop();
	applet.destroy();
	frame.dispose();
    }

    // AppletStub -------------------------------------------------------------

    public boolean isActive()				{ return frame.isVisible(); }
    public URL getDocumentBase()			{ return getCodeBase(); }
    public String getParameter(String name)		{ return params.get(name); }
    public AppletContext getAppletContext()		{ return this; }
    public void appletResize(int width, int height)	{ applet.setSize(width, height); }

    public URL getCodeBase()
    {
	try
	{
	    // File.toURI ends the URI with '/' when it sees a directory, so new URL(base, "x") lands
	    // inside the working directory rather than beside it.
	    return new File("").getAbsoluteFile().toURI().toURL();
	}
	catch (Exception ex)
	{
	    throw new IllegalStateException(ex);
	}
    }

    // AppletContext ----------------------------------------------------------

    public Image getImage(URL url)			{ return Toolkit.getDefaultToolkit().getImage(url); }
    public AudioClip getAudioClip(URL url)		{ return null; }
    public Applet getApplet(String name)		{ return null; }
    /**
     * Only the hosted applet is listed, and a lookup by name always gives null.
     */
    public Enumeration<Applet> getApplets()		{ return Collections.enumeration(Collections.singleton((Applet) applet)); }
    public void setStream(String key, InputStream s)	{ }
    public InputStream getStream(String key)		{ return null; }
    public Iterator<String> getStreamKeys()		{ return Collections.emptyIterator(); }
    public void showDocument(URL url)			{ showDocument(url, "_self"); }
    public void showStatus(String status)		{ System.out.println(status); }

    public void showDocument(URL url, String target)
    {
	System.out.println("showDocument " + target + " " + url);
	// A "javascript:" URL is only printed, since there is no page to run it; the printed line is
	// all that callers see.
	if ("javascript".equals(url.getProtocol()))
	    return;

	// Reading the whole body completes the request the way a browser load would. The content is
	// discarded, and a failure is printed, not thrown.
	try (InputStream in = url.openStream())
	{
	    in.readAllBytes();
	}
	catch (Exception ex)
	{
	    ex.printStackTrace();
	}
    }
}

//===========================================================================
