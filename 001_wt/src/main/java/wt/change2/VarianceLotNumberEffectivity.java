package wt.change2;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.eff.form.LotEffForm;
import wt.fc.InvalidAttributeException;
import wt.util.WTException;

/**
 * This class is an implementation of variance effectivity of a lot number
 * type.
 */
@GenAsPersistable(
    interfaces = {LotEffForm.class,wt.change2.VarianceEff.class},
    serializable = Serialization.EXTERNALIZABLE_BASIC,
    tableProperties = @TableProperties(tableName = "VarianceLNEffectivity")
)
public class VarianceLotNumberEffectivity extends _VarianceLotNumberEffectivity 
{
	
	static final long serialVersionUID = 1;

	/**
	 * Create a new variance lot number effectivity instance. 
	 */
    public static VarianceLotNumberEffectivity newVarianceLotNumberEffectivity() throws WTException {
        // Callers should use this factory rather than the constructor, so that initialize runs,
        // including any override a subclass supplies. Rows go to the VarianceLNEffectivity table
        // named in the annotation.
        VarianceLotNumberEffectivity varianceLotNumberEffectivity = new VarianceLotNumberEffectivity();
        // initialize is protected and may throw WTException, which is passed straight to the
        // caller.
        varianceLotNumberEffectivity.initialize();
        return varianceLotNumberEffectivity;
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
