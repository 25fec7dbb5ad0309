// Stand-in for the platform's exception by which an editor refuses to leave (or enter) editing.
package wt.clients.widgets;

public class ActionAbortedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionAbortedException(String message) {
        super(message);
    }
}
