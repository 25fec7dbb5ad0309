// Stand-in for the platform's representation helper: the representation service.
package wt.representation;

public class RepresentationHelper {

    public static final RepresentationService service = new RepresentationService();
}
