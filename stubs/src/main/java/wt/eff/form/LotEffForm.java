// Stand-in for the platform's form of effectivity given as a lot number range.
package wt.eff.form;

public interface LotEffForm extends wt.eff.EffRecord {
}
