/*
 * Italian text for the applet's link and download messages, supplied to ListResourceBundle as key
 * and value pairs. Its six keys equal the other bundles' keys, so callers fetch the Italian
 * pattern with the same constants.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

public class RB_it extends ListResourceBundle
{
  public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
  public static final String DEFAULT_DOWNLOAD_FILE_PREFIX = "1";
  public static final String PERCENT_DOWNLOADED_FORMAT = "2";
  public static final String K_DOWNLOADED_FORMAT       = "3";
  public static final String FILE_DOWNLOAD_COMPLETE    = "4";
  public static final String FILE_DOWNLOAD_FAILED      = "5";

  
  /**
   * The progress pattern uses 0.#, which always keeps an integer digit, while the kilobyte pattern
   * uses #.#, which may drop the leading zero for values below one.
   */
  static final Object[][] contents = {
      

      { DEFAULT_HYPERLINK_FILE_PREFIX,     "link" },
      { DEFAULT_DOWNLOAD_FILE_PREFIX,      "downloadFile" },

      { PERCENT_DOWNLOADED_FORMAT,
        "Download di {3} {2,number,0.#}% completo [{0,number,0.#} di {1,number,0.#}K letti, {4,number,0}:{5,number,00} rimanenti]",   },      
      
      { K_DOWNLOADED_FORMAT,
        "Donload di {3} in corso [{0,number,#.#}K scaricati]",       },
      
      
      { FILE_DOWNLOAD_COMPLETE    ,
        "Download di {0} completato" },
    
      { FILE_DOWNLOAD_FAILED      ,
        "ERRORE: download di {0} fallito" },
  };

      /**
       * Returns the same static array on every call.
       */
      public Object[][] getContents ()  {
         return contents;
      }
      
      
      
}
