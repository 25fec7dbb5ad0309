// Stand-in for the platform's option service helper.
package com.ptc.windchill.option.service;

import java.util.Iterator;
import java.util.Vector;

import com.ptc.windchill.option.model.ChoiceMappableChoiceLink;

import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class OptionHelper {
   /**
    * Here service is this helper itself and runs in the caller's process, whereas the platform's
    * service field holds the option service interface obtained from its service factory.
    */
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

   /**
    * The option sets assigned to the objects, each asked of the OptionSetFetcherDelegate registered for its class
    * (the registered-assignment fetcher where none is).
    */
   public com.ptc.windchill.option.delegate.OptionSetDelegateResult getAssignedOptionSets(WTCollection objects) throws WTException {
      java.util.Map<String, wt.fc.collections.WTArrayList> byDelegate = new java.util.LinkedHashMap<>();
      for (Iterator it = objects.persistableIterator(); it.hasNext();) {
         Object object = it.next();
         String impl = wt.services.applicationcontext.implementation.ServiceProperties.findDelegate(
               com.ptc.windchill.option.delegate.OptionSetFetcherDelegate.class.getName(), null, object.getClass());
         byDelegate.computeIfAbsent(impl == null ? com.ptc.windchill.option.delegate.impl.RegisteredOptionSetFetcherDelegate.class.getName() : impl,
               k -> new wt.fc.collections.WTArrayList()).add(object);
      }
      com.ptc.windchill.option.delegate.OptionSetDelegateResult result = new com.ptc.windchill.option.delegate.OptionSetDelegateResult();
      for (java.util.Map.Entry<String, wt.fc.collections.WTArrayList> group : byDelegate.entrySet()) {
         com.ptc.windchill.option.delegate.OptionSetFetcherDelegate delegate;
         try {
            delegate = (com.ptc.windchill.option.delegate.OptionSetFetcherDelegate) wt.services.applicationcontext.implementation.ServiceProperties
                  .loadClass(group.getKey()).getDeclaredConstructor().newInstance();
         } catch (ReflectiveOperationException e) {
            throw new WTException(e);
         }
         com.ptc.windchill.option.delegate.OptionSetDelegateResult found = delegate.getAssignedOptionSets(group.getValue());
         for (Iterator it = group.getValue().referenceIterator(); it.hasNext();) {
            com.ptc.windchill.option.delegate.OptionSetDelegateResultEntry entry = found.getResultEntry((wt.fc.WTReference) it.next());
            if (entry != null) {
               result.addResultEntry(entry);
            }
         }
      }
      return result;
   }
}
