package wt.aum;

import wt.util.WTException;

/**
 * The delegate for links with no site-specific rules: the service's own checks (a unit once per
 * assignable, never its default unit) are all that apply, so nothing is vetoed here.
 */
public class DefaultAlternateUnitOfMeasureValidationDelegate implements AlternateUnitOfMeasureValidationDelegate {

    public void validateAddAlternateUnitOfMeasure(AlternateUnitLink link) throws WTException {
    }

    public void validateUpdateAlternateUnitOfMeasure(AlternateUnitLink link) throws WTException {
    }

    public void validateDeleteAlternateUnitOfMeasure(AlternateUnitLink link) throws WTException {
    }
}
