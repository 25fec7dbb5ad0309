// Stand-in for the platform's option sets found for a collection of objects, one entry per object.
package com.ptc.windchill.option.delegate;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.fc.WTReference;

public class OptionSetDelegateResult implements Serializable {
   private static final long serialVersionUID = 1L;
   private final Map<Object, OptionSetDelegateResultEntry> entries = new LinkedHashMap<>();

   /** The entry of the referenced object, or null. */
   public OptionSetDelegateResultEntry getResultEntry(WTReference object) {
      return entries.get(object.getKey());
   }

   public void addResultEntry(OptionSetDelegateResultEntry entry) {
      entries.put(entry.getContextObject().getKey(), entry);
   }

   public String toString() {
      return entries.values().toString();
   }
}
