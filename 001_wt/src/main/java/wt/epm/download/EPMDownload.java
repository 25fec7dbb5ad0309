package wt.epm.download;

import wt.epm.EPMDocument;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.ndi.EPMNeutralData;
import wt.epm.ndi.impl.NDICacheProfiler;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * A download of CAD objects to a workspace: its neutral data and profiler.
 */
public class EPMDownload {

	private final EPMWorkspace workspace;
	private final NDNeutralData neutralData = new NDNeutralData();
	private final NDICacheProfiler profiler;

	EPMDownload(EPMWorkspace workspace, WTCollection objects) throws WTException {
		this.workspace = workspace;
		neutralData.setObjects(objects);
		profiler = NDICacheProfiler.getProfiler(EPMDownload.class);
	}

	public NDICacheProfiler getProfiler() {
		return profiler;
	}

	public EPMNeutralData getNeutralData() {
		return neutralData;
	}

	/** The neutral data of a member or reference link of the download. */
	public EPMNDPersistable getEPMNDDependencyLink(Persistable link) {
		return neutralDataOf(link);
	}

	/** The neutral data of a document as member of a family table. */
	public EPMNDPersistable getEPMNDFamilyTableMember(EPMFamilyTable table, EPMDocument member) {
		return neutralDataOf(member);
	}

	private NDPersistable neutralDataOf(Persistable object) {
		NDPersistable data = new NDPersistable();
		data.setCacheSource(neutralData);
		data.setPersistable(object);
		return data;
	}
}
