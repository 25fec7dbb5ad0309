package wt.change2;

/**
 * Every implementer carries a typeInfoWTChangeRequest2, preset to a new WTChangeRequest2TypeInfo, that holds its soft type
 * information.
 */
public interface WTChangeRequest2TypeInterface {

	public WTChangeRequest2TypeInfo getTypeInfoWTChangeRequest2();

	public void setTypeInfoWTChangeRequest2(WTChangeRequest2TypeInfo typeInfo);
}
