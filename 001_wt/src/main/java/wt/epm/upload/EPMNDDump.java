package wt.epm.upload;

import wt.epm.ndi.EPMDerivedRepNeutralData;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNeutralData;
import wt.epm.util.log.EPMLogger;
import wt.util.WTException;

/**
 * Writes neutral data to the log, for debugging.
 */
public class EPMNDDump {

   private static final EPMLogger logger = EPMLogger.getLogger(EPMNDDump.class);

   private final EPMNeutralData data;

   public EPMNDDump(EPMNeutralData data) {
      this.data = data;
   }

   /** Logs (at debug level) the neutral data: its class and its derived representation sets. */
   public static void dump(EPMNeutralData data) throws WTException {
      if (!logger.isDebugEnabled())
         return;
      logger.debug("Neutral data: " + data.getClass().getName());
      if (data instanceof EPMDerivedRepNeutralData)
         for (EPMNDDerivedRepSet set : ((EPMDerivedRepNeutralData) data).getDerivedRepresentationSets())
            logger.debug("  derived representations: " + set.getDerivedRep());
   }
}
