/*
 * Abstract base for the change reference link handler, adding nothing to
 * ExpImpForFlexibleChangeLink.
 */
package wt.change2.ixb;

public abstract class _ExpImpForChangeReferenceLink extends ExpImpForFlexibleChangeLink {
}
