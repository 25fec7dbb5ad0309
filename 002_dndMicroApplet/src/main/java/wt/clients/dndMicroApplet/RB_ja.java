/*
 * Japanese text for the applet's link and download messages, given to ListResourceBundle as key
 * and value pairs. The keys are the same six strings used by the other locale bundles.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

/**
 *  Used for client side localization.<P>
 *  Extends ListResourceBundle.
 */

public class RB_ja extends ListResourceBundle
{
  public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
  public static final String DEFAULT_DOWNLOAD_FILE_PREFIX = "1";
  public static final String PERCENT_DOWNLOADED_FORMAT = "2";
  public static final String K_DOWNLOADED_FORMAT       = "3";
  public static final String FILE_DOWNLOAD_COMPLETE    = "4";
  public static final String FILE_DOWNLOAD_FAILED      = "5";

       /**
        * By the patterns' wording, {0} and {1} are kilobytes read and in total, {2} the
        * percentage, {3} what is downloading, and {4}:{5} the time left with the second part
        * padded to two digits.
        */
       static final Object[][] contents = {

        { DEFAULT_HYPERLINK_FILE_PREFIX,
          "リンク" },
        { DEFAULT_DOWNLOAD_FILE_PREFIX,
          "downloadFile" },

        { PERCENT_DOWNLOADED_FORMAT,
        "{3} をダウンロード中 {2,number,0.#}% 完了[{0,number,0.#}/{1,number,0.#}K 読み取り完了。残り {4,number,0}:{5,number,00}]",   },      

        { K_DOWNLOADED_FORMAT,
        "{3} をダウンロード中 [{0,number,#.#}K 読み取り完了]",      },

        { FILE_DOWNLOAD_COMPLETE    ,
          "{0} のダウンロード完了" },

        { FILE_DOWNLOAD_FAILED      ,
          "エラー : {0} のダウンロードに失敗" },
      };

      /**
       * Supplies the shared pairs ListResourceBundle uses for lookup.
       */
      public Object[][] getContents ()  {
         return contents;
      }
}
