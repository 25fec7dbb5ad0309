package wt.aum;

import wt.fc.QueryResult;
import wt.part.Quantity;
import wt.part.QuantityUnit;
import wt.util.WTException;

/**
 * The alternate units of an assignable and the conversion of quantities between them.
 */
public interface AlternateUnitOfMeasureService {

    public QueryResult getAlternateUnitOfMeasures(AlternateUnitAssignable assignable) throws WTException;

    public Quantity convertTo(AlternateUnitAssignable assignable, Quantity fromQty, QuantityUnit alternateUnit) throws WTException;

    public Quantity convertFrom(AlternateUnitAssignable assignable, Quantity alternateQty) throws WTException;
}
