package wt.conflict;

import java.io.Serializable;

import wt.util.LocalizableMessage;

/**
 * One conflict met on an object: its kind, the resolutions the caller may choose from (null for
 * none), the one proposed by default and a message for the user.
 */
public class ConflictElement implements Serializable
{

    static final long serialVersionUID = 1;

    private ConflictType conflictType;
    private ResolutionType[] resolutions;
    private ResolutionType defaultResolution;
    private LocalizableMessage message;
    private Object target;

    public ConflictElement(ConflictType conflictType, ResolutionType[] resolutions, ResolutionType defaultResolution, LocalizableMessage message, Object target)
    {
        this.conflictType = conflictType;
        this.resolutions = resolutions;
        this.defaultResolution = defaultResolution;
        this.message = message;
        this.target = target;
    }

    public ConflictType getConflictType()
    {
        return conflictType;
    }

    public ResolutionType[] getResolutions()
    {
        return resolutions;
    }

    public LocalizableMessage getMessage()
    {
        return message;
    }

    public Object getTarget()
    {
        return target;
    }
}
