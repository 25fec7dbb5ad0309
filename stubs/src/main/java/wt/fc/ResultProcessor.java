// Stand-in for the platform's interface of a receiver of query rows one by one.
package wt.fc;

public interface ResultProcessor {

    void addElement(Object row) throws wt.util.WTException;

    int size();
}
