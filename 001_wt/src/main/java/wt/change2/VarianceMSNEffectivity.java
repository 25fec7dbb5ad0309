package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.eff.form.MSNEffForm;
import wt.fc.InvalidAttributeException;
import wt.util.WTException;

/**
 * This class is an implementation of variance effectivity of multi-serial number
 * type.
 */
@GenAsPersistable(
    interfaces = {MSNEffForm.class,wt.change2.VarianceEff.class},
    serializable = Serialization.EXTERNALIZABLE_BASIC
)
public class VarianceMSNEffectivity extends _VarianceMSNEffectivity 
{
	static final long serialVersionUID = 1;

	/**
	 * Create a new variance multi-serial number effectivity instance. 
	 */
    public static VarianceMSNEffectivity newVarianceMSNEffectivity() throws WTException {
        // Callers should use this factory rather than the constructor, so that initialize runs,
        // including any override a subclass supplies.
        VarianceMSNEffectivity varianceMSNEffectivity = new VarianceMSNEffectivity();
        // initialize is protected and may throw WTException, which is passed straight to the
        // caller.
        varianceMSNEffectivity.initialize();
        return varianceMSNEffectivity;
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
