// Stand-in for the platform's event sent when representation files are printed; each printed file is {representation, file, printer, copies}.
package wt.representation;

import java.util.List;

import wt.events.KeyedEvent;

public class SentToPrintEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final List<String[]> filesSentToPrint;

    public SentToPrintEvent(String eventType, Object target, List<String[]> filesSentToPrint) {
        super(eventType, target);
        this.filesSentToPrint = filesSentToPrint;
    }

    public List<String[]> getFilesSentToPrint() {
        return filesSentToPrint;
    }
}
