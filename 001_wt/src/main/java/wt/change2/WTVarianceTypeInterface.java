package wt.change2;

/**
 * Every implementer carries a typeInfoWTVariance, preset to a new WTVarianceTypeInfo, that holds its soft type
 * information.
 */
public interface WTVarianceTypeInterface {

	public WTVarianceTypeInfo getTypeInfoWTVariance();

	public void setTypeInfoWTVariance(WTVarianceTypeInfo typeInfo);
}
