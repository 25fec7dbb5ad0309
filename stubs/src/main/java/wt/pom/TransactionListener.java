// Stand-in for the platform's listener told when the outermost transaction commits or rolls back.
package wt.pom;

public interface TransactionListener {

    void notifyCommit();

    void notifyRollback();
}
