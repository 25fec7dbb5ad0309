// Stand-in for the platform's factory of transaction and batch containers.
package wt.container.batch;

public class BatchContainerFactory {

    public static TransactionContainer instantiateTransactionContainer() {
        return new TransactionContainer();
    }

    public static BatchContainer instantiateGeneralBatchContainer(TransactionContainer transaction, String name) {
        return new BatchContainer(transaction, name);
    }
}
