// Stand-in for the platform's form of effectivity given as a block (unit number range).
package wt.eff.form;

public interface BlockEffForm extends wt.eff.EffRecord {
}
