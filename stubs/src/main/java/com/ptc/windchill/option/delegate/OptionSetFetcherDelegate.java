// Stand-in for the platform's delegate that finds the option sets assigned to objects (registered per object class).
package com.ptc.windchill.option.delegate;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

public interface OptionSetFetcherDelegate {

   OptionSetDelegateResult getAssignedOptionSets(WTCollection optionSetAssignees) throws WTException;
}
