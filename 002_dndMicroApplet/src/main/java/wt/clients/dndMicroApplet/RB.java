/*
 * English default texts looked up by numeric string keys; the status entries are MessageFormat
 * patterns that the caller fills from its argument arrays.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

/**
 * Default (English) bundle. Keys "0" and "1" are read by DragListener as default file name
 * prefixes, keys "2" to "5" by ContentDownloader as its status messages.
 */
public class RB extends ListResourceBundle
{
	public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
	public static final String DEFAULT_DOWNLOAD_FILE_PREFIX	 = "1";

	/**
	 * Arguments: 0 is KB read, 1 KB total, 2 percent, 3 name, and 4 and 5 the minutes and seconds
	 * left; 512 of 1024K read shows 50%.
	 */
	public static final String PERCENT_DOWNLOADED_FORMAT	 = "2";
	/**
	 * Used when no content length is given, so only the KB read and the name are filled.
	 */
	public static final String K_DOWNLOADED_FORMAT		 = "3";

	/**
	 * The one argument is the URL as text.
	 */
	public static final String FILE_DOWNLOAD_COMPLETE	 = "4";
	public static final String FILE_DOWNLOAD_FAILED		 = "5";

	
    static final Object[][] contents =
    {
	{ DEFAULT_HYPERLINK_FILE_PREFIX,	"link" },
		
	{ DEFAULT_DOWNLOAD_FILE_PREFIX,		"downloadFile" },

	{ PERCENT_DOWNLOADED_FORMAT,		
	    "Downloading {3} {2,number,0.#}% complete [{0,number,0.#} of {1,number,0.#}K read, {4,number,0}:{5,number,00} remaining]" },
		
	{ K_DOWNLOADED_FORMAT,			"Downloading {3} [{0,number,#.#}K read]" },
		
	{ FILE_DOWNLOAD_COMPLETE,		"{0} has been downloaded." },
		
	{ FILE_DOWNLOAD_FAILED,			"Error: download of {0} failed" }
    };
    
    public Object[][]    getContents() { return(contents); }
}
