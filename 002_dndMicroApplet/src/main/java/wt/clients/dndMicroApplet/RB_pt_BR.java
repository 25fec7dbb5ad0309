/*
 * Brazilian Portuguese text for the applet's link and download messages, exposed to
 * ListResourceBundle as key and value pairs. The key constants match those of the other bundles,
 * so one lookup key serves every locale.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

public class RB_pt_BR extends ListResourceBundle
{
  public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
  public static final String DEFAULT_DOWNLOAD_FILE_PREFIX = "1";
  public static final String PERCENT_DOWNLOADED_FORMAT = "2";
  public static final String K_DOWNLOADED_FORMAT       = "3";
  public static final String FILE_DOWNLOAD_COMPLETE    = "4";
  public static final String FILE_DOWNLOAD_FAILED      = "5";
  
  /**
   * Values are MessageFormat patterns; in the progress line {1,number,0.#} turns a total of 2048.0
   * into 2048 and 3.27 into 3.3.
   */
  static final Object[][] contents = {
    { DEFAULT_HYPERLINK_FILE_PREFIX,
      "link" },
    { DEFAULT_DOWNLOAD_FILE_PREFIX,
      "downloadFile" },
    { PERCENT_DOWNLOADED_FORMAT,
      "Download de {3} {2,number,0.#}% completo [{0,number,0.#} de {1,number,0.#}K lido, {4,number,0}:{5,number,00} restante]",   },      
    { K_DOWNLOADED_FORMAT,
      "Fazendo download {3} [{0,number,#.#}K lido]",       },
    { FILE_DOWNLOAD_COMPLETE    ,
      "{0} foi transferido por download com sucesso." }, 
    { FILE_DOWNLOAD_FAILED      ,
      "ERRO: Falha do download {0}" },
      };
    
    /**
     * Returns the static array without copying it.
     */
    public Object[][] getContents ()  {
      return contents;
    }       
}
