// Stand-in for the platform's form of effectivity given as a date range.
package wt.eff.form;

public interface DateEffForm extends wt.eff.EffRecord {
}
