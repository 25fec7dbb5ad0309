// Stand-in for the platform's exception of the view service.
package wt.vc.views;

import wt.util.WTException;

public class ViewException extends WTException {
   public ViewException(String message) { super(message); }
}
