// Stand-in for the platform's statement deleting the stored objects of a class that a where clause selects.
package wt.fc.batch;

import java.util.List;

import wt.fc.Persistable;
import wt.pom.PersistentObjectManager;
import wt.query.ClassTableExpression;
import wt.query.WhereExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class DeleteBatchSpec extends BatchSpec {

    public DeleteBatchSpec() {
    }

    public DeleteBatchSpec(ClassTableExpression target, WhereExpression where) throws WTPropertyVetoException {
        super(target, where);
    }

    public int execute() throws WTException {
        List<Persistable> found = matching();
        for (Persistable p : found) {
            PersistentObjectManager.getPom().remove(p);
        }
        return found.size();
    }
}
