// Stand-in for the platform's form of effectivity given as a manufacturer serial number range.
package wt.eff.form;

public interface MSNEffForm extends wt.eff.EffRecord {
}
