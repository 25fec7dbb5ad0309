// Stand-in for the platform's transaction listener that also works just before the outermost commit.
package wt.pom;

import wt.util.WTException;

public interface TransactionCommitListener extends TransactionListener {

    void finishTransaction() throws WTException;

    void beforeCompletion() throws WTException;
}
