// Stand-in for the platform's exception of an object reference in an import file that names no object.
package wt.ixb.util;

import wt.util.WTException;

public class IXBObjectNotFoundException extends WTException {
   public IXBObjectNotFoundException(String message) { super(message); }
}
