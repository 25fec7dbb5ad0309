package wt.epm.listeners;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wt.epm.EPMDocument;
import wt.epm.query.Query;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.method.MethodContext;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;

/**
 * This class rejects archiving of EPMDocuments that are latest iteration
 * family table members.
 *
 */
public class ArchiveManager {

	private static final EPMLogger logger = EPMLogger.getLogger(ArchiveManager.class);

	/**
	 * Convert a collection of numbers to a collection of ObjectIdentifiers of the given class.
	 *
	 * @param longObjs - numeric values denoting the object identifiers.
	 * @param clazz - class of the identified objects.
	 * @return WTSet - A set object with Object Identifiers.
	 * @throws WTException
	 */
	private static WTSet toObjectIdentifier(Collection<Number> longObjs, Class clazz ) throws WTException {

		WTSet wtSet = new WTHashSet(longObjs.size());
		for (Number number : longObjs) {
			wtSet.add(ObjectIdentifier.newObjectIdentifier(clazz, number.longValue()));
		}
		return wtSet;
	}

	/**
	 * Helper method to extract object identifiers - Long values from a collection of Object arrays.
	 *
	 * @param objects objects representing EPMDocument IDS
	 * @return set of EPMDocument Ids
	 * @throws WTException
	 */
	private static Set<Number> extractIDs(final Collection<Object[]> objects, final int index) throws WTException {

		Set<Number> returnValue = new HashSet<Number>();
		for (Object[] data : objects) {
			// Each row must hold a Number at the given index. Any other type throws
			// ClassCastException.
			returnValue.add((Number) data[index]);
		}

		return returnValue;
	}

	/**
	 * This method test the passed input collection  for EPMDocuments generic or
	 * instance. It extracts all EPMDocuments that are "latest" iteration associated with the family table.
	 *
	 * @param epmDocsToArchive A collection of EPMDocuments to check for latest iteration association with a family table.
	 * @return WTCollection A Collection containing epm documents that exists in the "epmDocsToArchive" collection and are latest iteration family table members.
	 * @throws WTException
	 */
	private static WTCollection getDocumentsAssociatedToLatestFT(WTCollection epmDocsToArchive) throws WTException {

		// Empty input, or input with no EPMDocument, returns the shared empty collection without
		// running the query.
		if(epmDocsToArchive.size() == 0 || !epmDocsToArchive.containsInstance(EPMDocument.class ) )
			return CollectionsHelper.EMPTY_COLLECTION;

		WTCollection epmDocsToSearch = new WTHashSet();

		// Extract all Generic and Instances EPMDocuments from the collection
		for(Iterator iter = epmDocsToArchive.persistableIterator(EPMDocument.class, false) ; iter.hasNext(); ) {
			final EPMDocument currentDoc = (EPMDocument) iter.next();
			if(currentDoc.isGeneric() || currentDoc.isInstance()) {
				epmDocsToSearch.add(currentDoc);
			}
		}

		// No generics or instances found.
		if(epmDocsToSearch.size() == 0)
			return CollectionsHelper.EMPTY_COLLECTION;

		if (logger.isTraceEnabled()) {
		    logger.trace("Family Table Members to Archive: ", epmDocsToSearch);
		}


		// The query returns only ids of the passed documents, in column 0, which extractIDs reads
		// below. It requires a latest-iteration family table that is not in the private working
		// state.
		Query query = new Query("SELECT d.id FROM (wt.epm.EPMDocument d, wt.epm.structure.EPMContainedIn c, wt.epm.familytable.EPMSepFamilyTable ft)"
								+ " WHERE d in (:docs)"
								+ " AND ft.iterationInfo.latest=1"
								+ " AND ft.checkoutInfo.state<>'"+WorkInProgressState.PRIVATE_WORKING + "'" );

		query.setParam("docs", epmDocsToSearch);

		// Duplicate ids collapse in the set. The result holds only identifiers until connectAll
		// resolves them.
		WTCollection epmDocsToSaveAs =  toObjectIdentifier(extractIDs(query.executeList(), 0), EPMDocument.class);

		return epmDocsToSaveAs;
	}

	/**
	 * This method rejects the archive when latest iteration family table members are part of it.
	 * @param epmDocsToArchive A collection of epm documents that are being archived.
	 * @throws WTException
	 */
	protected static void processPreArchiveEvent(WTCollection epmDocsToArchive) throws WTException {

		// Without the archive key in the method context, pre-archive events pass with no check and
		// no query.
		if (!isArchiveInProgress()) {
			return;
		}
		WTCollection epmDocsToSaveAs = getDocumentsAssociatedToLatestFT(epmDocsToArchive);
		if (epmDocsToSaveAs.size() > 0) {
			// All offending documents are added to one conflict set before a single throw. The
			// error therefore names every blocked document, not just the first.
			EPMNonoverridableConflicts conflicts = new EPMNonoverridableConflicts( "wt.epm.util.EPMResource",
					"238", WTException.class);

			// Get resolved epm docs from epmDocsToArchive and populate into epmDocsToSaveAs.
			epmDocsToSaveAs.connectAll(epmDocsToArchive, false);

			// Generate errors for the epm docs that are latest iteration associated with the family table.
			for (Iterator itr = epmDocsToSaveAs.persistableIterator(); itr.hasNext();) {
				// The cast holds because every identifier came from a document in
				// epmDocsToArchive, which connectAll has just resolved.
				final EPMDocument epmDocToSaveAs = (EPMDocument) itr.next();
				conflicts.addError(epmDocToSaveAs, "239", new Object[] { epmDocToSaveAs.getIdentity() });
			}

			// Throw this exception and halt the processing of the archive if conflicts present.
			conflicts.throwException();
		}
	}

	/**
	 * Helper method determines if archive is in progress.
	 * @return true if the method context holds the archive context key
	 * @throws WTException
	 */
	protected static boolean isArchiveInProgress() throws WTException {
		boolean archiveInProgress = false;
		// With no method context, archiving is reported as not in progress instead of failing.
		if (MethodContext.getContext() != null) {
			archiveInProgress = MethodContext.getContext().get("archive_context_key") != null;
		}

		return archiveInProgress;
	}

}
