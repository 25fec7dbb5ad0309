package wt.conflict;

import java.util.Locale;

import wt.util.WTException;

/**
 * Thrown when an action meets conflicts the caller has to resolve first; the caller then passes
 * its resolutions back (ConflictServerHelper.setInputConflictResolutions) and calls again.
 */
public class ConflictException extends WTException
{

    static final long serialVersionUID = 1;

    private ConflictElement[] conflictElements;

    public ConflictException(ConflictElement[] conflictElements)
    {
        this.conflictElements = conflictElements;
    }

    public String getLocalizedMessage(Locale locale)
    {
        StringBuilder text = new StringBuilder();
        for(ConflictElement element : conflictElements)
        {
            if(text.length() > 0)
                text.append('\n');
            text.append(element.getConflictType()).append(": ")
                .append(element.getMessage() == null ? String.valueOf(element.getTarget()) : element.getMessage().getLocalizedMessage(locale));
        }
        return text.toString();
    }
}
