// Stand-in for the platform's exception reporting EPM conflicts that the user cannot override (here beside EPMErrorElement, which extends a project class).
package wt.epm.conflict;

import java.util.ArrayList;
import java.util.Collection;

import wt.util.LocalizableMessage;
import wt.util.WTException;

public class EPMNonOverrideableConflictException extends WTException {

    private static final long serialVersionUID = 1L;

    private final Collection errors;

    public EPMNonOverrideableConflictException() {
        this(new ArrayList());
    }

    /** The errors are EPMErrorElements. */
    public EPMNonOverrideableConflictException(Collection errors) {
        super(String.valueOf(errors));
        this.errors = errors;
    }

    public EPMNonOverrideableConflictException(Collection errors, LocalizableMessage message) {
        super(message == null ? String.valueOf(errors) : message.getLocalizedMessage(null) + " " + errors);
        this.errors = errors;
    }

    public void addErrorElement(EPMErrorElement element) {
        errors.add(element);
    }
}
