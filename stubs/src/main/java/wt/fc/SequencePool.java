// Stand-in for the platform's pool of numbers drawn from a database sequence.
package wt.fc;

import wt.util.WTException;

public class SequencePool {

    private final Class sequenceClass;

    public SequencePool(Class sequenceClass) throws WTException {
        this.sequenceClass = sequenceClass;
    }

    public long next() throws WTException {
        return Long.parseLong(PersistenceHelper.manager.getNextSequence(sequenceClass));
    }
}
