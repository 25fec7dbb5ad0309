// Stand-in for the platform's container of an object's soft (instance-based) attribute values.
package wt.iba.value;

import java.io.Serializable;

import wt.iba.value.litevalue.AbstractValueView;

public interface AttributeContainer extends Serializable {

    AbstractValueView[] getAttributeValues();

    /** True when values were added since the container was loaded (or made). */
    boolean isContainerDirty();
}
