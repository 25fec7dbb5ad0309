/*
 * Holds the details of one file sent to a printer and renders them as localized lines: an optional
 * representation line, then the file line.
 */
package wt.audit.eventinfo;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.util.WTException;

/**
 * Records one file sent to a printer: the representation, the file, the printer and the number
 * of copies.
 */
@GenAsPersistable(superClass = AbstractEventInfo.class, properties = {
        @GeneratedProperty(name = "representationName", type = String.class, javaDoc = "Name of the representation printed."),
        @GeneratedProperty(name = "representationFileName", type = String.class, javaDoc = "Name of the file printed."),
        @GeneratedProperty(name = "printerName", type = String.class, javaDoc = "Name of the printer."),
        @GeneratedProperty(name = "numberOfCopies", type = String.class, javaDoc = "Number of copies printed.") })
public class SentToPrintEventInfo extends _SentToPrintEventInfo {
    static final long serialVersionUID = 1L;

    // Runs initialize on the new instance before returning it.
    public static SentToPrintEventInfo newSentToPrintEventInfo() throws WTException {
        SentToPrintEventInfo instance = new SentToPrintEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        StringBuilder display = new StringBuilder();
        // The representation line and its trailing blank line appear only when a representation
        // name is set.
        if (getRepresentationName() != null) {
            display.append(displayLine(eventinfoResource.REPRESENTATION_NAME, getRepresentationName())).append("\n\n");
        }
        // Always written: file name, printer and copies are joined by commas into one argument, so
        // "a.pdf", "P1" and "2" give "a.pdf, P1, 2"; string concatenation turns a null field into
        // the text null.
        display.append(displayLine(eventinfoResource.FILE_SENT_TO_PRINT,
                getRepresentationFileName() + ", " + getPrinterName() + ", " + getNumberOfCopies()));
        return display.toString();
    }
}
