// Stand-in for the platform's bulk store of attribute values: the stand-in keeps values in each holder's attribute container, so the holders are saved.
package wt.iba.value.service;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class MultiObjIBAValueDBService {
   /** Saves the holders with their attribute containers; the saved holders. */
   public Object updateAttributeContainer(WTCollection holders) throws WTException {
      return PersistenceHelper.manager.save(holders);
   }
}
