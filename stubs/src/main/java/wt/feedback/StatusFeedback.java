// Stand-in for the platform's status feedback: a message a server method sends back to the waiting client.
package wt.feedback;

import java.io.Serializable;

public class StatusFeedback implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String message;

    public StatusFeedback(String message) {
        this.message = message;
    }

    public String toString() {
        return message;
    }
}
