package wt.epm.download;

import java.util.ArrayList;
import java.util.Collection;

import wt.epm.EPMDocument;
import wt.epm.EPMGhostResolverBase;
import wt.epm.download.cache.familytable.MemberCacheHandler;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.ndi.EPMDerivedRepNeutralData;
import wt.epm.ndi.EPMDocumentNeutralData;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNDDocument;
import wt.epm.ndi.EPMNDFamilyTable;
import wt.epm.ndi.EPMNeutralData;
import wt.epm.ndi.impl.NDICacheProfiler;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * A download of CAD objects to a workspace: its neutral data and profiler.
 */
public class EPMDownload {

	private final EPMWorkspace workspace;
	private final NDNeutralData neutralData = new NDNeutralData();
	private final DocumentNeutralData documentData = new DocumentNeutralData();
	private final NDICacheProfiler profiler;

	EPMDownload(EPMWorkspace workspace, WTCollection objects) throws WTException {
		this.workspace = workspace;
		neutralData.setObjects(objects);
		profiler = NDICacheProfiler.getProfiler(EPMDownload.class);
	}

	public NDICacheProfiler getProfiler() {
		return profiler;
	}

	/** Documents as neutral data documents, family tables and derived representations as the download's neutral data reads them. */
	public EPMNeutralData getNeutralData() {
		return documentData;
	}

	private class DocumentNeutralData implements EPMDocumentNeutralData, EPMDerivedRepNeutralData {

		public Collection<EPMNDDocument> getDocuments() throws WTException {
			Collection<EPMNDDocument> documents = new ArrayList<>();
			for (EPMDocument document : neutralData.getDocuments()) {
				documents.add(neutralDataOf(document, new NDDocument()));
			}
			return documents;
		}

		/** Each family table's top member is the document of its first contained-in link. */
		public Collection<EPMNDFamilyTable> getFamilyTables() throws WTException {
			MemberCacheHandler members = (MemberCacheHandler) neutralData.getCacheHandler(MemberCacheHandler.class);
			Collection<EPMNDFamilyTable> tables = new ArrayList<>();
			for (EPMSepFamilyTable table : neutralData.getFamilyTables()) {
				tables.add(() -> {
					BinaryLink top = members.getTopMember(PersistenceHelper.getObjectIdentifier(table));
					return top == null ? null : neutralDataOf(top.getRoleAObject(), new NDPersistable());
				});
			}
			return tables;
		}

		public EPMGhostResolverBase.EPMGhostResolverDelegate getGhostResolverDelegate() throws WTException {
			return neutralData.getGhostResolverDelegate();
		}

		public Collection<EPMNDDerivedRepSet> getDerivedRepresentationSets() throws WTException {
			return neutralData.getDerivedRepresentationSets();
		}
	}

	/** The neutral data of a member or reference link of the download. */
	public EPMNDPersistable getEPMNDDependencyLink(Persistable link) {
		return neutralDataOf(link, new NDPersistable());
	}

	/** The neutral data of a document as member of a family table. */
	public EPMNDPersistable getEPMNDFamilyTableMember(EPMFamilyTable table, EPMDocument member) {
		return neutralDataOf(member, new NDPersistable());
	}

	private <T extends NDPersistable> T neutralDataOf(Persistable object, T data) {
		data.setCacheSource(neutralData);
		data.setPersistable(object);
		return data;
	}
}
