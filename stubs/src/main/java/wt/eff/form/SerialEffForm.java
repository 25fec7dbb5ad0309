// Stand-in for the platform's form of effectivity given as a serial number range.
package wt.eff.form;

public interface SerialEffForm extends wt.eff.EffRecord {
}
