/*
 * Russian text for the applet's link and download messages, held as key and value pairs for
 * ListResourceBundle. Its keys equal those of the other locale bundles, so the same constant
 * returns the Russian wording.
 */
package wt.clients.dndMicroApplet;

import java.util.ListResourceBundle;

/**
 *  Used for client side localization.<P>
 *  Extends ListResourceBundle.
 */

public class RB_ru extends ListResourceBundle
{
  public static final String DEFAULT_HYPERLINK_FILE_PREFIX = "0";
  public static final String DEFAULT_DOWNLOAD_FILE_PREFIX = "1";
  public static final String PERCENT_DOWNLOADED_FORMAT = "2";
  public static final String K_DOWNLOADED_FORMAT       = "3";
  public static final String FILE_DOWNLOAD_COMPLETE    = "4";
  public static final String FILE_DOWNLOAD_FAILED      = "5";

       /**
        * The completion and failure patterns take a single argument {0}, while the two progress
        * patterns take the numbered arguments {0} through {5}; callers must pass arguments in that
        * order to fill the right slots.
        */
       static final Object[][] contents = {

        { DEFAULT_HYPERLINK_FILE_PREFIX,
          "ссылка" },
        { DEFAULT_DOWNLOAD_FILE_PREFIX,
          "downloadFile" },

        { PERCENT_DOWNLOADED_FORMAT,
          "Загрузка файла {3} {2,number,0.#}% завершено [{0,number,0.#} из {1,number,0.#}КБ прочитано, {4,number,0}:{5,number,00} осталось]",   },      

        { K_DOWNLOADED_FORMAT,
          "Загрузка файла {3} [{0,number,#.#}КБ прочитано]",       },
 
        { FILE_DOWNLOAD_COMPLETE    ,
          "Файл {0} загружен успешно." },

        { FILE_DOWNLOAD_FAILED      ,
          "Ошибка: Загрузка файла {0} завершилась неудачно" },
      };

      /**
       * Gives ListResourceBundle the shared static pairs to index.
       */
      public Object[][] getContents ()  {
         return contents;
      }
}
