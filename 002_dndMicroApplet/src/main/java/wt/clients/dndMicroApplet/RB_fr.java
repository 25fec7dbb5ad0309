/*
 * French text for the applet's link and download messages, kept as key and value pairs for
 * ListResourceBundle. The keys match those of the other locale bundles, so a caller's lookup with
 * any one of these constants returns the French wording when this locale is chosen.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

public class RB_fr  extends ListResourceBundle
{
  public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
  public static final String DEFAULT_DOWNLOAD_FILE_PREFIX = "1";
  public static final String PERCENT_DOWNLOADED_FORMAT = "2";
  public static final String K_DOWNLOADED_FORMAT       = "3";
  public static final String FILE_DOWNLOAD_COMPLETE    = "4";
  public static final String FILE_DOWNLOAD_FAILED      = "5";

  /**
   * In the progress pattern {5,number,00} pads the second time field to two digits, so 7 appears
   * as 07 after the colon.
   */
  static final Object[][] contents = {
    { DEFAULT_HYPERLINK_FILE_PREFIX,
      "lien" },
    { DEFAULT_DOWNLOAD_FILE_PREFIX,
      "Fichier t\u00e9l\u00e9charg\u00e9" },
    { PERCENT_DOWNLOADED_FORMAT,
      "T\u00e9l\u00e9chargement de {3} {2,number,0.#}% termin\u00e9 [{0,number,0.#} Ko sur {1,number,0.#} lus, {4,number,0}:{5,number,00} restantes]",   },      
    { K_DOWNLOADED_FORMAT,
      "T\u00e9l\u00e9chargement de {3} [{0,number,#.#} Ko lus]",       },
    { FILE_DOWNLOAD_COMPLETE    ,
      "{0} a \u00e9t\u00e9 t\u00e9l\u00e9charg\u00e9." }, 
    { FILE_DOWNLOAD_FAILED      ,
      "Erreur\u00A0: le t\u00e9l\u00e9chargement de {0} a \u00e9chou\u00e9." },
      };
    
    /**
     * Hands back the shared static pairs for ListResourceBundle to index.
     */
    public Object[][] getContents ()  {
      return contents;
    }       
}
