package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.eff.form.BlockEffForm;
import wt.fc.InvalidAttributeException;
import wt.util.WTException;

/**
 * This class is an implementation of variance effectivity of a block type.
 */
@GenAsPersistable(
    interfaces = {BlockEffForm.class,wt.change2.VarianceEff.class},
    serializable = Serialization.EXTERNALIZABLE_BASIC
)
public class VarianceBlockEffectivity extends _VarianceBlockEffectivity 
{
	static final long serialVersionUID = 1;

	/**
	 * Create a new variance block effectivity instance. 
	 */
    public static VarianceBlockEffectivity newVarianceBlockEffectivity() throws WTException {
        // Callers should use this factory rather than the constructor, so that initialize runs,
        // including any override a subclass supplies.
        VarianceBlockEffectivity varianceblockeffectivity = new VarianceBlockEffectivity();
        // initialize is protected and may throw WTException, which is passed straight to the
        // caller.
        varianceblockeffectivity.initialize();
        return varianceblockeffectivity;
    }

    /**
     * initialization method
     */
    protected void initialize() throws WTException {
    }
    
    @Override
    public String getIdentity()
    {
        return null;
    }

    @Override
    public String getType()
    {
        return null;
    }

    public void checkAttributes()
        throws InvalidAttributeException
    {

    }
}
