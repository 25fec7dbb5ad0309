// Kept in stubs, not 001_wt, because the platform's part stand-in implements it.
package wt.aum;

import wt.fc.Persistable;
import wt.part.QuantityUnit;

/**
 * An object that can have alternate units of measure besides its default unit.
 */
public interface AlternateUnitAssignable extends Persistable {

    public QuantityUnit getDefaultUnit();
}
