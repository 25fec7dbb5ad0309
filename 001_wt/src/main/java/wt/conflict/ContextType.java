package wt.conflict;

import wt.fc.WTObject;

/**
 * The type of a context in which conflicts are looked at.
 */
public class ContextType extends WTObject
{

    static final long serialVersionUID = 1;
}
