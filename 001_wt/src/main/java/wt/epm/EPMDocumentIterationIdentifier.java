/*
 * Immutable key for one iteration, usable in hash sets and maps: equality and the hash code both
 * work on the text form of each of the three parts.
 */
package wt.epm;

import java.io.Serializable;

/** Names one iteration of a CAD document by its master's number, its version and its iteration. */
public class EPMDocumentIterationIdentifier implements Serializable {
    static final long serialVersionUID = 1;

    private final String number;
    private final String version;
    private final String iteration;

    public EPMDocumentIterationIdentifier(String number, String version, String iteration) {
        this.number = number;
        this.version = version;
        this.iteration = iteration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EPMDocumentIterationIdentifier)) {
            return false;
        }
        EPMDocumentIterationIdentifier other = (EPMDocumentIterationIdentifier) o;
        // String.valueOf turns null into "null", so two null parts are equal, and a null part also
        // equals a part holding that text; hashCode converts the same way, so equal keys always
        // hash alike.
        return String.valueOf(number).equals(String.valueOf(other.number)) && String.valueOf(version).equals(String.valueOf(other.version))
                && String.valueOf(iteration).equals(String.valueOf(other.iteration));
    }

    @Override
    public int hashCode() {
        return (number + "." + version + "." + iteration).hashCode();
    }
}
