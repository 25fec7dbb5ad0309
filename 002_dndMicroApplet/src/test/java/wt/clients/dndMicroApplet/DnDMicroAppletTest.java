/*
 * Starts an HTTP server on the loopback address that records each request as method, raw path, raw
 * query and body. It answers "42" to a POST and "document text" to anything else. Standard output
 * is redirected into a buffer so the hosts' showDocument and showStatus lines can be checked. Two
 * hosts serve all the tests: urlHost sends drops to URLs, while jsHost sends them to JavaScript
 * functions and downloads its drag URL. Each test starts by clearing the recorded requests and
 * output. The drop helper feeds a synthetic event to the applet's drop target and returns what
 * dropComplete received.
 */
package wt.clients.dndMicroApplet;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Point;
import java.awt.datatransfer.*;
import java.awt.dnd.*;
import java.awt.event.MouseEvent;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.*;

/** The applet's jobs, through AppletHost, against an HTTP server on the loopback address. */
class DnDMicroAppletTest
{
    static HttpServer server;
    static String base;
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static PrintStream stdout = System.out;
    static AppletHost urlHost, jsHost;

    @BeforeAll
    static void start() throws IOException
    {
	server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	server.createContext("/", x -> {
	    String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	    // A request without a query records "?null", as the expected strings below show.
	    requests.add(x.getRequestMethod() + " " + x.getRequestURI().getRawPath() + "?" + x.getRequestURI().getRawQuery() + " " + body);
	    byte[] answer = (x.getRequestMethod().equals("POST") ? "42" : "document text").getBytes();
	    x.sendResponseHeaders(200, answer.length);
	    x.getResponseBody().write(answer);
	    x.close();
	});
	server.start();
	// Port 0 asked for any free port, so base is built from the port actually bound.
	base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	// Autoflush makes each println land in the buffer at once.
	System.setOut(new PrintStream(out, true));

	urlHost = AppletHost.start("idString=A", "fileDropURL=" + base + "/files", "stringDropURL=" + base + "/strings",
		"dropPostURL=" + base + "/post", "returnURL=" + base + "/back", "urlDragSource=" + base + "/doc.txt",
		"stringDragSource=gr\u00fc\u00dfe", "dblClickURL=" + base + "/doc.txt");
	jsHost = AppletHost.start("idString=B", "fileDropJSFunc=onFiles", "jsFileDelim=|", "stringDropJSFunc=onString",
		"urlDragSource=" + base + "/doc.txt", "downloadOnDrag=true", "dragFileName=report.txt");
    }

    @AfterAll
    static void stop()
    {
	urlHost.close();
	jsHost.close();
	server.stop(0);
	System.setOut(stdout);
    }

    @BeforeEach
    void clear()
    {
	requests.clear();
	out.reset();
    }

    /** Drops t on the host's applet and gives the success passed to dropComplete. */
    static Boolean drop(AppletHost host, Transferable t)
    {
	Boolean[] done = new Boolean[1];
	// The event's overrides take flavors and data from t and make accept and reject do nothing, as
	// no real drag session backs it.
	host.applet.getDropTarget().drop(new DropTargetDropEvent(host.applet.getDropTarget().getDropTargetContext(),
		new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
	{
	    public DataFlavor[] getCurrentDataFlavors()	    { return t.getTransferDataFlavors(); }
	    public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
	    public Transferable getTransferable()	    { return t; }
	    public void acceptDrop(int action)		    { }
	    public void rejectDrop()			    { }
	    public void dropComplete(boolean success)	    { done[0] = success; }
	});
	// done[0] stays null if dropComplete was never called.
	return done[0];
    }

    static Transferable files(List<File> files)
    {
	return new Transferable()
	{
	    public DataFlavor[] getTransferDataFlavors()	{ return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
	    public boolean isDataFlavorSupported(DataFlavor f)	{ return DataFlavor.javaFileListFlavor.equals(f); }
	    public Object getTransferData(DataFlavor f)		{ return files; }
	};
    }

    static String enc(String s)
    {
	return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    void dropFiles()
    {
	File a = new File("/tmp/a b.txt"), b = new File("/tmp/b.txt");
	assertTrue(drop(urlHost, files(List.of(a, b))));
	String get = requests.get(0);
	// Expected query: "u8=" first, then action 1 (ACTION_COPY), the URL-encoded paths in drop
	// order, and the return URL.
	assertTrue(get.startsWith("GET /files?u8=&"), get);
	assertTrue(get.contains("drpAct=1") && get.contains("file=" + enc(a.getPath()) + "&file=" + enc(b.getPath()))
		   && get.contains("returnURL=" + enc(base + "/back")), get);

	// Too long for a GET: POSTed, and the answer goes to the file-drop URL as dataId.
	List<File> many = Collections.nCopies(40, new File("/tmp/" + "x".repeat(60)));
	// Each path encodes to 9 + 60 characters, plus 6 for "&file=", so 40 of them make 3000
	// characters.
	assertTrue(drop(urlHost, files(many)));
	// The POST carries its fields in the body, which starts with "u8=&".
	assertTrue(requests.get(1).startsWith("POST /post?null u8=&") && requests.get(1).contains("file=%2Ftmp%2Fxxx"));
	assertEquals("GET /files?u8=&dataId=42&returnURL=" + enc(base + "/back") + " ", requests.get(2));

	// Directories are not taken by default: a drop of only directories fails.
	assertFalse(drop(urlHost, files(List.of(new File(System.getProperty("java.io.tmpdir"))))));

	assertTrue(drop(jsHost, files(List.of(a, b))));
	// The JavaScript call gets the id 'B', action '1' and the paths joined with the jsFileDelim
	// '|'.
	assertTrue(out.toString().contains("javascript:void(onFiles('B','1','/tmp/a b.txt|/tmp/b.txt','//'))"), out.toString());
    }

    @Test
    void dropString()
    {
	assertTrue(drop(urlHost, new StringSelection("it's 100%")));
	assertTrue(requests.get(0).startsWith("GET /strings?u8=&") && requests.get(0).contains("string=" + enc("it's 100%")));

	// A 3000-character string goes by POST, and then by a GET carrying dataId, just as the long
	// file list did.
	assertTrue(drop(urlHost, new StringSelection("y".repeat(3000))));
	assertTrue(requests.get(1).startsWith("POST /post?null u8=&") && requests.get(1).contains("yyy"));
	assertTrue(requests.get(2).startsWith("GET /strings?u8=&dataId=42&"));

	assertTrue(drop(jsHost, new StringSelection("it's 100%\n")));
	// The apostrophe becomes \', '%' becomes %25 and the newline becomes \n, so the literal
	// survives inside the "javascript:" URL.
	assertTrue(out.toString().contains("javascript:void(onString('B','1','it\\'s 100%25\\n'))"), out.toString());
    }

    @Test
    void dragUrlAsHyperlinkFile() throws Exception
    {
	// Without downloadOnDrag, the URL is handed out as an internet shortcut file with CRLF line
	// ends.
	List<?> list = (List<?>) urlHost.applet.dragListener.getTransferData(DataFlavor.javaFileListFlavor);
	// A second request in the same drag gets the same file.
	assertSame(list, urlHost.applet.dragListener.getTransferData(DataFlavor.javaFileListFlavor));
	File f = (File) list.get(0);
	assertTrue(f.getName().startsWith("link") && f.getName().endsWith(".url"));
	assertEquals("[DEFAULT]\r\nBASEURL=" + base + "/doc.txt\r\n[InternetShortcut]\r\nURL=" + base + "/doc.txt\r\n",
		     Files.readString(f.toPath()));
	f.delete();
    }

    @Test
    void dragUrlDownloadedIntoFile() throws Exception
    {
	File link = (File) ((List<?>) jsHost.applet.dragListener.getTransferData(DataFlavor.javaFileListFlavor)).get(0);
	String url = Files.readAllLines(link.toPath()).get(3).substring(4);
	File data = new File(new URI(url));
	assertTrue(data.getName().startsWith("report") && data.getName().endsWith(".txt"), url);
	// The download runs on its own thread, so this waits up to 100 × 50 ms = 5 s for the
	// completion message.
	for (int i = 0; i < 100 && ! out.toString().contains(base + "/doc.txt has been downloaded."); ++i)
	    Thread.sleep(50);
	// The body is 13 bytes, and 13/1024 ≈ 0.013 formats as "0" under 0.#. Since read equals total,
	// the percent is 100 and the seconds left are 0, giving 0:00.
	assertTrue(out.toString().contains("Downloading " + base + "/doc.txt 100% complete [0 of 0K read, 0:00 remaining]"), out.toString());
	assertEquals("document text", Files.readString(data.toPath()));
	link.delete();
    }

    @Test
    void dragString() throws Exception
    {
	DragListener drag = urlHost.applet.dragListener;
	assertEquals("gr\u00fc\u00dfe", drag.getTransferData(DataFlavor.stringFlavor));
	// The UTF-8 text flavor yields a stream of the string's UTF-8 bytes.
	InputStream in = (InputStream) drag.getTransferData(new DataFlavor("text/plain;charset=utf-8"));
	assertEquals("gr\u00fc\u00dfe", new String(in.readAllBytes(), StandardCharsets.UTF_8));
	// jsHost has no string drag source, so it offers no string flavor.
	assertFalse(jsHost.applet.dragListener.isDataFlavorSupported(DataFlavor.stringFlavor));
    }

    @Test
    void doubleClickOpensDocument()
    {
	// A click count of 1 opens nothing; only the count of 2 below makes a request.
	urlHost.applet.dispatchEvent(new MouseEvent(urlHost.applet, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
	assertTrue(requests.isEmpty());
	urlHost.applet.dispatchEvent(new MouseEvent(urlHost.applet, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
	// The document is fetched once, with no query and an empty body.
	assertEquals(List.of("GET /doc.txt?null "), requests);
	assertTrue(out.toString().contains("showDocument _self " + base + "/doc.txt"));
    }
}
