package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.eff.form.SerialEffForm;
import wt.fc.InvalidAttributeException;
import wt.util.WTException;

/**
 * This class is an implementation of variance effectivity of a serial number
 * type.
 */
@GenAsPersistable(
    interfaces = {SerialEffForm.class,wt.change2.VarianceEff.class},
    serializable = Serialization.EXTERNALIZABLE_BASIC,
    tableProperties = @TableProperties(tableName = "VarianceSNEffectivity")
)
public class VarianceSerialNumberEffectivity extends _VarianceSerialNumberEffectivity 
{
	static final long serialVersionUID = 1;


	/**
	 * Create a new variance serial number effectivity instance. 
	 */
    public static VarianceSerialNumberEffectivity newVarianceSerialNumberEffectivity() throws WTException {
        // Callers should use this factory rather than the constructor, so that initialize runs,
        // including any override a subclass supplies. Rows go to the VarianceSNEffectivity table
        // named in the annotation, not one matching the class name.
        VarianceSerialNumberEffectivity varianceSerialNumberEffectivity = new VarianceSerialNumberEffectivity();
        // initialize is protected and may throw WTException, which is passed straight to the
        // caller.
        varianceSerialNumberEffectivity.initialize();
        return varianceSerialNumberEffectivity;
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
