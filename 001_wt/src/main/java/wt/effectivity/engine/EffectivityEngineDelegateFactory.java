package wt.effectivity.engine;

import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.services.applicationcontext.UnableToCreateServiceException;

/**
 * Finds the delegates the effectivity engine lets a client supply.
 */
public class EffectivityEngineDelegateFactory {

    /** The "wt.effectivity.engine.EffRangePrefixDelegate" delegate, or null when the client registered none. */
    public EffRangePrefixDelegate getClientEffectivityDelegate() {
        try {
            return (EffRangePrefixDelegate)DefaultServiceProvider.getService(EffRangePrefixDelegate.class, null);
        } catch (UnableToCreateServiceException e) {
            return null;
        }
    }
}
