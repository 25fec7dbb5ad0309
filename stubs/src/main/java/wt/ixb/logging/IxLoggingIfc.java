// Stand-in for the platform's export/import logger interface.
package wt.ixb.logging;

import wt.util.WTException;

public interface IxLoggingIfc {
   boolean isDebugEnabled();

   void debug(String message) throws WTException;

   void info(String message) throws WTException;

   void warn(String message) throws WTException;

   void error(String message) throws WTException;
}
