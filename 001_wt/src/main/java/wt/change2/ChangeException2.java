package wt.change2;

import wt.util.WTException;

/**
 * Thrown by the change services, with a localized message from a change resource bundle.
 */
public class ChangeException2 extends WTException {
    static final long serialVersionUID = 1;

    public ChangeException2(String resource, String key, Object[] params) {
        super(resource, key, params);
    }
}
