package wt.conflict;

import java.io.Serializable;

import wt.fc.collections.WTCollection;

/**
 * The resolution a caller chose for one kind of conflict on the given objects; with no objects it
 * holds for every object.
 */
public class ConflictResolution implements Serializable
{

    static final long serialVersionUID = 1;

    private ConflictType conflictType;
    private ResolutionType resolutionType;
    private WTCollection affected;

    public ConflictResolution(ConflictType conflictType, ResolutionType resolutionType, WTCollection affected)
    {
        this.conflictType = conflictType;
        this.resolutionType = resolutionType;
        this.affected = affected;
    }

    public ConflictType getConflictType()
    {
        return conflictType;
    }

    public ResolutionType getResolutionType()
    {
        return resolutionType;
    }

    boolean appliesTo(Object object)
    {
        return affected == null || affected.isEmpty() || affected.contains(object);
    }
}
