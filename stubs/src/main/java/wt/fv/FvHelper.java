// Stand-in for the platform's file vault helper: the file vault service.
package wt.fv;

public class FvHelper {

    public static final FvService service = new StandardFvService();
}
