// Stand-in for the platform's option service helper.
package com.ptc.windchill.option.service;

import java.util.Iterator;
import java.util.Vector;

import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;

import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class OptionHelper {
   public static final OptionHelper service = new OptionHelper();

   /** One row {choice, link} for each choice-mappable choice link given. */
   public QueryResult getChoicesForChoiceMappableChoiceLinkCollectionQR(WTCollection links, boolean latest, Object filter) throws WTException {
      Vector rows = new Vector();
      for (Iterator it = links.persistableIterator(ChoiceMappableChoiceLink.class, true); it.hasNext();) {
         ChoiceMappableChoiceLink link = (ChoiceMappableChoiceLink) it.next();
         rows.add(new Object[] { link.getRoleAObject(), link });
      }
      return new QueryResult(rows);
   }
}
