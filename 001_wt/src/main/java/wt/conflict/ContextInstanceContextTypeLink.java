package wt.conflict;

/**
 * Links a ContextInstance to its ContextType.
 */
public class ContextInstanceContextTypeLink extends _ContextInstanceContextTypeLink
{

    static final long serialVersionUID = 1;
}
