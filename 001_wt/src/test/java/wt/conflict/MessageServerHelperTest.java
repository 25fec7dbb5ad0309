package wt.conflict;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import wt.method.MethodContext;
import wt.util.WTMessage;

/** A warning added during a server call reaches the caller as that call's feedback. */
class MessageServerHelperTest {

    @Test
    void warningIsSentAsFeedback() {
        PrintStream out = System.out;
        ByteArrayOutputStream feedback = new ByteArrayOutputStream();
        MethodContext context = new MethodContext("warn", null);
        try {
            System.setOut(new PrintStream(feedback, true));
            MessageServerHelper.addWarningMessage(new WTMessage(null, "disk almost full", null), null);
        } finally {
            System.setOut(out);
            context.unregister();
        }
        assertTrue(feedback.toString().startsWith("WARNING: disk almost full"), feedback.toString());
    }
}
