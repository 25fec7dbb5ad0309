package wt.conflict;

/**
 * The kind of a message returned to the client with the result of a call: an information or a
 * warning (values in MessageTypeRB).
 */
public class MessageType extends _MessageType
{

    static final long serialVersionUID = 1;
}
