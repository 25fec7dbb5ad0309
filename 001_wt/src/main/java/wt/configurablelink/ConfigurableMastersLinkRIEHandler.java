/*
 * Supplies the ConfigurableMastersLink specifics to the generic structure-link handler. It builds
 * messages from key "11" of the structure resource bundle and rejects any link that is not a
 * ConfigurableMastersLink.
 */
package wt.configurablelink;

import wt.fc.ObjectToObjectLink;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.struct.AbstractStructLinkRIEHandler;

public class ConfigurableMastersLinkRIEHandler extends AbstractStructLinkRIEHandler {
   private static final String RESOURCE = "wt.vc.struct.structResource";
   private static final String CLASSNAME = ConfigurableMastersLink.class.getName();

   public int buildMessage(WTValuedMap srcDstMap, Object[] parentParams, int propertyIndex) throws WTException {
      // Delegates to the base four-argument form, passing this handler as the last argument, and
      // returns its int result unchanged.
      return super.buildMessage(srcDstMap, parentParams, propertyIndex, this);
   }

   protected WTMessage getMessage(Object[] params) throws WTException {
      return new WTMessage("wt.vc.struct.structResource", "11", params);
   }

   /**
    * The error message names both the rejected class and the one expected.
    */
   protected void validate(ObjectToObjectLink link) throws WTException {
      if(!(link instanceof ConfigurableMastersLink)) {
         throw new WTException(link.getClass().getName() + " is not valid for " + CLASSNAME + ".  Only instances of wt.configurablelink.ConfigurableMastersLink are supported");
      }
   }
}
