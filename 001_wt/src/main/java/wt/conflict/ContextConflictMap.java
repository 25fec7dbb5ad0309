package wt.conflict;

import wt.fc.WTObject;

/**
 * The conflicts met in one context instance.
 */
public class ContextConflictMap extends WTObject
{

    static final long serialVersionUID = 1;
}
