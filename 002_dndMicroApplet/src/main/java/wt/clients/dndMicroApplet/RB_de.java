/*
 * German ListResourceBundle holding the default prefixes for dragged file names and the message
 * patterns for download progress, completion and failure.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

public class RB_de extends ListResourceBundle
{
	public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
	public static final String DEFAULT_DOWNLOAD_FILE_PREFIX	 = "1";

	public static final String PERCENT_DOWNLOADED_FORMAT	 = "2";
	public static final String K_DOWNLOADED_FORMAT		 = "3";

	public static final String FILE_DOWNLOAD_COMPLETE	 = "4";
	public static final String FILE_DOWNLOAD_FAILED		 = "5";

	
    /**
     * MessageFormat patterns: the percent format uses arguments {0} to {5}, all number-formatted
     * except {3}, while the other messages take one text argument.
     */
    static final Object[][] contents =
    {
	{ DEFAULT_HYPERLINK_FILE_PREFIX,	"link" },
		
	{ DEFAULT_DOWNLOAD_FILE_PREFIX,		"downloadFile" },

	{ PERCENT_DOWNLOADED_FORMAT,		
	    "Heruntergeladen von {3} {2,number,0.#}% abgeschlossen [{0,number,0.#} von {1,number,0.#}K gelesen, {4,number,0}:{5,number,00} Restdauer]" },
		
	{ K_DOWNLOADED_FORMAT,			"{3} wird heruntergeladen [{0,number,#.#}K gelesen]" },
		
	{ FILE_DOWNLOAD_COMPLETE,		"{0} wurde heruntergeladen." },
		
	{ FILE_DOWNLOAD_FAILED,			"Fehler: Herunterladen von {0} fehlgeschlagen" }
    };
    
    public Object[][]    getContents() { return(contents); }
}
