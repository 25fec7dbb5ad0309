package wt.epm.util;

import wt.conflict.ConflictException;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * An action on CAD objects that raises a conflict the user may override: objects are added with
 * a message, and validating the action throws a ConflictException for every object whose conflict
 * was not resolved by an accepted resolution (see EPMOverridableActions).
 */
public interface EPMOverridableAction {

    void addElement(Persistable persistable, WTMessage msg);

    void validateAction(WTCollection persistables) throws ConflictException, WTException;

    void validateAction() throws ConflictException, WTException;
}
