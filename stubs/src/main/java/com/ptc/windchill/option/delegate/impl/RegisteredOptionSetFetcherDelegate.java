// Stand-in for the platform's default option set fetcher: the set assigned to the object's master, else the one assigned to its container.
package com.ptc.windchill.option.delegate.impl;

import java.util.Iterator;

import com.ptc.windchill.option.delegate.OptionSetDelegateResult;
import com.ptc.windchill.option.delegate.OptionSetDelegateResultEntry;
import com.ptc.windchill.option.delegate.OptionSetFetcherDelegate;
import com.ptc.windchill.option.model.OptionSetAssignment;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.query.QuerySpec;
import wt.util.WTException;

public class RegisteredOptionSetFetcherDelegate implements OptionSetFetcherDelegate {

   /** An object with neither assignment gets no entry; a master's set overrides its container's. */
   public OptionSetDelegateResult getAssignedOptionSets(WTCollection optionSetAssignees) throws WTException {
      OptionSetDelegateResult result = new OptionSetDelegateResult();
      for (Iterator it = optionSetAssignees.referenceIterator(); it.hasNext();) {
         ObjectReference ref = (ObjectReference) it.next();
         Persistable object = ref.getObject();
         OptionSetAssignment own = assignment(object instanceof wt.vc.Iterated ? ((wt.vc.Iterated) object).getMasterReference() : ref);
         OptionSetAssignment container = object instanceof wt.inf.container.WTContained
               ? assignment(((wt.inf.container.WTContained) object).getContainerReference()) : null;
         OptionSetAssignment found = own != null ? own : container;
         if (found != null) {
            result.addResultEntry(new OptionSetDelegateResultEntry(ref, found.getOptionSet(), found.getOptionSet(), found.getAssigneeReference(),
                  own != null && container != null));
         }
      }
      return result;
   }

   /** The stored assignment to the referenced object, or null. */
   private static OptionSetAssignment assignment(WTReference assignee) throws WTException {
      if (assignee == null) {
         return null;
      }
      QueryResult all = PersistenceHelper.manager.find(new QuerySpec(OptionSetAssignment.class));
      while (all.hasMoreElements()) {
         OptionSetAssignment assignment = (OptionSetAssignment) all.nextElement();
         if (assignment.getAssigneeReference().getKey().equals(assignee.getKey())) {
            return assignment;
         }
      }
      return null;
   }
}
