// Stand-in for the platform's interface of iterated objects kept in folders.
package wt.folder;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

@GenAsUnPersistable(interfaces = { Foldered.class })
public interface IteratedFoldered extends Foldered {
}
