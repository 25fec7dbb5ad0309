package wt.epm.structure;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Receives what a navigation finds: for each link, the object navigated from and the object on
 * the other side; getResult gives what was collected.
 */
public interface NavigateResultProcessor {

    void process(Persistable from, BinaryLink link, Persistable otherSide) throws WTException;

    Object getResult();
}
