package wt.epm.download;

import wt.epm.workspaces.EPMWorkspace;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Creates downloads.
 */
public class EPMDownloadHelper {

	/** A download of the objects to the workspace. */
	public static EPMDownload createEPMDownload(EPMWorkspace workspace, WTCollection objects) throws WTException {
		return new EPMDownload(workspace, objects);
	}
}
