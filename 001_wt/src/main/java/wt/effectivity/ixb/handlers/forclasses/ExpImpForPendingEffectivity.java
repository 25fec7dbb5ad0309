package wt.effectivity.ixb.handlers.forclasses;

/**
 * The base of the handlers of pending effectivities: effectivities a change proposes for its
 * targets, imported beside those in force.
 */
public abstract class ExpImpForPendingEffectivity extends ExpImpForEffectivity {
}
