package wt.conflict;

import java.io.Serializable;

import wt.fc.collections.WTCollection;
import wt.util.LocalizableMessage;

/**
 * One message for the client: its type, its text and the objects it is about (may be null).
 */
public class MessageElement implements Serializable
{

    static final long serialVersionUID = 1;

    private MessageType messageType;
    private LocalizableMessage message;
    private WTCollection targets;
    private java.util.Collection objectProperties;

    public MessageElement(MessageType messageType, LocalizableMessage message, WTCollection targets)
    {
        this.messageType = messageType;
        this.message = message;
        this.targets = targets;
    }

    public LocalizableMessage getMessage()
    {
        return message;
    }

    /** Identifiers of the object attributes the message is about. */
    public void setObjectPropertiesCollection(java.util.Collection objectProperties) throws wt.util.WTPropertyVetoException
    {
        this.objectProperties = objectProperties;
    }

    public String toString()
    {
        return messageType + ": " + (message == null ? "" : message.getLocalizedMessage(java.util.Locale.getDefault()))
            + (targets == null ? "" : " " + targets);
    }
}
