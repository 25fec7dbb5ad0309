// Stand-in for the platform's lite view of a unit attribute definition.
package wt.iba.definition.litedefinition;

import wt.units.service.QuantityOfMeasureDefaultView;

public class UnitDefView extends AttributeDefDefaultView {
    private static final long serialVersionUID = 1L;

    private QuantityOfMeasureDefaultView quantityOfMeasureDefaultView;

    public QuantityOfMeasureDefaultView getQuantityOfMeasureDefaultView() {
        return quantityOfMeasureDefaultView;
    }
}
