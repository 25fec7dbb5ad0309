// Stand-in for the platform's static access to the type service.
package wt.type;

public class TypedUtilityServiceHelper {

    public static final TypedUtilityService service = new TypedUtilityService();
}
