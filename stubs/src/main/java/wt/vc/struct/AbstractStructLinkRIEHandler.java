// Stand-in for the platform's base of the messages for structure links that block a delete (referential integrity).
package wt.vc.struct;

import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectToObjectLink;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;
import wt.util.WTMessage;

public abstract class AbstractStructLinkRIEHandler implements wt.fc.ReferentialIntegrityExceptionHandler {
   protected abstract WTMessage getMessage(Object[] params) throws WTException;

   protected abstract void validate(ObjectToObjectLink link) throws WTException;

   /**
    * Puts into parentParams[propertyIndex] one line per blocking link of the map (each link keyed
    * to the object being deleted), naming the link's two ends.
    * @return the number of links described
    */
   public int buildMessage(WTValuedMap srcDstMap, Object[] parentParams, int propertyIndex, AbstractStructLinkRIEHandler handler)
         throws WTException {
      StringBuilder sb = new StringBuilder();
      int n = 0;
      for (Iterator<?> i = srcDstMap.entrySet().iterator(); i.hasNext();) {
         Map.Entry<?, ?> e = (Map.Entry<?, ?>) i.next();
         ObjectToObjectLink link = (ObjectToObjectLink) ((WTValuedMap.WTValuedEntry) e).getKeyAsPersistable();
         handler.validate(link);
         sb.append(n++ == 0 ? "" : "\n")
               .append(handler.getMessage(new Object[] { link.getRoleAObject().getIdentity(), link.getRoleBObject().getIdentity() }).getLocalizedMessage());
      }
      parentParams[propertyIndex] = sb.toString();
      return n;
   }
}
