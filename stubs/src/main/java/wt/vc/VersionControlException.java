// Stand-in for the platform's exception of the version control service.
package wt.vc;

import wt.util.WTException;

public class VersionControlException extends WTException {
   public VersionControlException(String message) { super(message); }
}
