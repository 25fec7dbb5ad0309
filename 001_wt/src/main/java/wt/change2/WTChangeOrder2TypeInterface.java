package wt.change2;

/**
 * Every implementer carries a typeInfoWTChangeOrder2, preset to a new WTChangeOrder2TypeInfo, that holds its soft type
 * information.
 */
public interface WTChangeOrder2TypeInterface {

	public WTChangeOrder2TypeInfo getTypeInfoWTChangeOrder2();

	public void setTypeInfoWTChangeOrder2(WTChangeOrder2TypeInfo typeInfo);
}
