package wt.aum;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.util.WTException;

/**
 * An alternate unit of an assignable: amount in the unit = amount in the default unit times
 * numerator over denominator. Tied to its assignable by one AlternateUnitLink.
 */
public class AlternateUnitOfMeasure extends _AlternateUnitOfMeasure {

    static final long serialVersionUID = 1L;

    public static AlternateUnitOfMeasure newAlternateUnitOfMeasure() throws WTException {
        return new AlternateUnitOfMeasure();
    }

    /** The link to this unit's assignable, or null when it has none yet. */
    public AlternateUnitLink getAlternateUnitLink() throws WTException {
        if (!PersistenceHelper.isPersistent(this))
            return null;
        QueryResult links = PersistenceHelper.manager.navigate(this, AlternateUnitLink.ALTERNATE_UNIT_ASSIGNABLE_ROLE,
                AlternateUnitLink.class, false);
        return links.hasMoreElements() ? (AlternateUnitLink)links.nextElement() : null;
    }
}
