// Stand-in for the platform's helper for CAD client annotations of member links.
package wt.epm.annotation;

public class EPMClientAnnotationHelper {

    /** A CAD client numbers the member links it has not saved yet with negative (temporary) identifiers. */
    public static boolean isEPMMemberLinkIdentifierTemporary(Integer identifier) {
        return identifier != null && identifier.intValue() < 0;
    }
}
