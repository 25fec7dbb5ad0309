// Stand-in for the platform's list of persistent objects.
package wt.fc.collections;

import java.util.List;

import wt.fc.Persistable;
import wt.util.WTException;

public interface WTList extends WTCollection, List {

    Persistable getPersistable(int index) throws WTException;
}
