// Stand-in for the platform's interface of objects kept in folders.
package wt.folder;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;

@GenAsUnPersistable(interfaces = { CabinetBased.class })
public interface Foldered extends CabinetBased {
}
