/*
 * Spanish text for the drag-and-drop applet's link and download messages, stored as key and value
 * pairs that ListResourceBundle looks up by the string keys declared below. The sibling bundles
 * declare the same six keys, so one key constant finds the matching text in whichever locale is
 * loaded.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

public class RB_es extends ListResourceBundle
{
    public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
    public static final String DEFAULT_DOWNLOAD_FILE_PREFIX = "1";
    public static final String PERCENT_DOWNLOADED_FORMAT = "2";
    public static final String K_DOWNLOADED_FORMAT       = "3";
    public static final String FILE_DOWNLOAD_COMPLETE    = "4";
    public static final String FILE_DOWNLOAD_FAILED      = "5";

 
       /**
        * Each value is a MessageFormat pattern; {2,number,0.#} keeps at most one decimal, so 12.34
        * shows as 12.3.
        */
       static final Object[][] contents = {

        { DEFAULT_HYPERLINK_FILE_PREFIX, "v\u00ednculo" },
        { DEFAULT_DOWNLOAD_FILE_PREFIX, "FicheroDescarga" },

        { PERCENT_DOWNLOADED_FORMAT,
        "Descarga de {3} {2,number,0.#}% completado [{0,number,0.#} de {1,number,0.#}K le\u00eddo(s), falta {4,number,0}:{5,number,00}]",   },      

        { K_DOWNLOADED_FORMAT,
        "Descargando {3} [{0,number,#.#}K le\u00eddo(s)]",       },

        { FILE_DOWNLOAD_COMPLETE    ,
        "{0} se ha descargado correctamente."},

        { FILE_DOWNLOAD_FAILED      ,
        "ERROR: la descarga de {0} no ha funcionado"  },
      };

      /**
       * Returns the static array itself; ListResourceBundle reads these pairs to build its key
       * map.
       */
      public Object[][] getContents ()  {
         return contents;
      }               
}
