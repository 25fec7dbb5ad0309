package wt.conflict;

import wt.fc.WTObject;

/**
 * One context in which conflicts were met; linked to its ContextType and to its conflict maps.
 */
public class ContextInstance extends WTObject
{

    static final long serialVersionUID = 1;
}
