package wt.epm.download;

import wt.epm.EPMDocument;
import wt.epm.ndi.EPMNDDocument;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;

/**
 * Neutral data of a CAD document of a download.
 */
public class NDDocument extends NDPersistable implements EPMNDDocument {

	public ObjectIdentifier getObjectId() {
		return PersistenceHelper.getObjectIdentifier(getPersistable());
	}

	public String getCadName() {
		return ((EPMDocument) getPersistable()).getCADName();
	}
}
