package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.Serialization;

import wt.eff.form.DateEffForm;
import wt.fc.InvalidAttributeException;
import wt.util.WTException;

/**
 * This class is an implementation of variance effectivity of a date type.
 */
@GenAsPersistable(
    interfaces = {DateEffForm.class,wt.change2.VarianceEff.class},
    serializable = Serialization.EXTERNALIZABLE_BASIC
)
public class VarianceDateEffectivity extends _VarianceDateEffectivity {

	static final long serialVersionUID = 1;

	/**
	 * Create a new variance date effectivity instance. 
	 */
    public static VarianceDateEffectivity newVarianceDateEffectivity() throws WTException {
        // Callers should use this factory rather than the constructor, so that initialize runs,
        // including any override a subclass supplies.
        VarianceDateEffectivity varianceDateEffectivity = new VarianceDateEffectivity();
        // initialize is protected and may throw WTException, which is passed straight to the
        // caller.
        varianceDateEffectivity.initialize();
        return varianceDateEffectivity;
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
