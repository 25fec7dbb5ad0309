package wt.conflict;

import wt.fc.collections.WTCollection;
import wt.method.MethodContext;
import wt.util.WTInvalidParameterException;
import wt.util.WTMessage;
import wt.util.WTRuntimeException;

/**
 * Adds information and warning messages to the result of the current method call; they reach the
 * client as feedback of that call.
 */
public class MessageServerHelper
{

    public static void addWarningMessage(WTMessage message, WTCollection targets)
    {
        addMessage("WARNING", message, targets);
    }

    public static void addInfoMessage(WTMessage message, WTCollection targets)
    {
        addMessage("INFO", message, targets);
    }

    private static void addMessage(String type, WTMessage message, WTCollection targets)
    {
        try
        {
            MethodContext.getContext().sendFeedback(new MessageElement(MessageType.toMessageType(type), message, targets));
        }
        catch(WTInvalidParameterException e)
        {
            throw new WTRuntimeException(e);
        }
    }
}
