// Stand-in for the platform's exception about an instance-based attribute value (its cause tells why, e.g. a property veto).
package wt.iba.value;

import wt.util.WTException;

public class IBAValueException extends WTException {

    private static final long serialVersionUID = 1L;

    public IBAValueException(Throwable cause) {
        super(cause);
    }
}
