package wt.conflict;

/**
 * Links a ContextInstance to a ContextConflictMap of its conflicts.
 */
public class ContextConflictMapContextInstanceLink extends _ContextConflictMapContextInstanceLink
{

    static final long serialVersionUID = 1;
}
