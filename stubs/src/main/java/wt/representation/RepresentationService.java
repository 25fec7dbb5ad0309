// Stand-in for the platform's representation (visualization) service.
package wt.representation;

public class RepresentationService {

    /**
     * Dispatches the VIEW event of a representation's content and answers whether the holder is a
     * representation; the stand-in holds no representations, so it never is.
     */
    public boolean emitViewEvent(Object holder, Object content) {
        return false;
    }
}
