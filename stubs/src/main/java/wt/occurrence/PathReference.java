// Stand-in for the platform's reference to an occurrence path by its occurrence id sequence.
package wt.occurrence;

import java.io.Serializable;
import wt.fc.WTReference;

public class PathReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] occurrenceIdSequence;
    private WTReference root;

    public static PathReference newPathReference(String[] occurrenceIdSequence, WTReference root) {
        PathReference reference = new PathReference();
        reference.occurrenceIdSequence = occurrenceIdSequence;
        reference.root = root;
        return reference;
    }

    public String[] getOccurrenceIdSequence() {
        return occurrenceIdSequence;
    }
}
