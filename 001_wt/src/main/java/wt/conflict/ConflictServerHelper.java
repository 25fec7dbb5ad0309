package wt.conflict;

import wt.method.MethodContext;

/**
 * Holds the conflict resolutions a caller passed in for the current method call, and answers which
 * resolution was chosen for a conflict on an object.
 */
public class ConflictServerHelper
{

    private static final String RESOLUTIONS_KEY = "wt.conflict.inputConflictResolutions";

    public static void setInputConflictResolutions(ConflictResolution[] resolutions)
    {
        MethodContext.getContext().put(RESOLUTIONS_KEY, resolutions);
    }

    /**
     * The first resolution given for this kind of conflict that covers the object, or null when the
     * caller chose none.
     */
    public static ResolutionType getResolution(Object object, ConflictType conflictType)
    {
        ConflictResolution[] resolutions = (ConflictResolution[])MethodContext.getContext().get(RESOLUTIONS_KEY);
        if(resolutions != null)
            for(ConflictResolution resolution : resolutions)
                if(resolution.getConflictType().equals(conflictType) && resolution.appliesTo(object))
                    return resolution.getResolutionType();
        return null;
    }
}
