package wt.aum;

import wt.util.WTException;

/**
 * Checks an alternate unit's link before it is stored, modified or deleted; throwing vetoes it.
 */
public interface AlternateUnitOfMeasureValidationDelegate {

    public void validateAddAlternateUnitOfMeasure(AlternateUnitLink link) throws WTException;

    public void validateUpdateAlternateUnitOfMeasure(AlternateUnitLink link) throws WTException;

    public void validateDeleteAlternateUnitOfMeasure(AlternateUnitLink link) throws WTException;
}
