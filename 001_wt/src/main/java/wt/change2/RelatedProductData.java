package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import wt.ufid.Federatable;
import wt.util.WTPropertyVetoException;

/**
 * A link from a change object to the product data it concerns. It carries a description.
 */
@GenAsUnPersistable(interfaces = { Federatable.class },
        properties = { @GeneratedProperty(name = "description", type = String.class, constraints = @PropertyConstraints(upperLimit = 2000)) })
public interface RelatedProductData extends Federatable {

    public String getDescription();

    public void setDescription(String description) throws WTPropertyVetoException;
}
