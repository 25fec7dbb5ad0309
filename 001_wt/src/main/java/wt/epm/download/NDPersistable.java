package wt.epm.download;

import wt.epm.download.cache.CacheBased;
import wt.epm.ndi.EPMNDFamilyTableMember;
import wt.fc.Persistable;

/**
 * Neutral data of one persistable object of a download, read through the download's caches.
 */
public class NDPersistable extends CacheBased implements EPMNDPersistable, EPMNDFamilyTableMember {

	private Persistable persistable;

	public Persistable getPersistable() {
		return persistable;
	}

	public void setPersistable(Persistable persistable) {
		this.persistable = persistable;
	}
}
