/*
 * Wraps one EPMDownload built for a workspace and a set of objects, and hands out its neutral data
 * in typed form. It can return the data whole, as a document or derived-representation view, as
 * per-link or per-family-member entries, or as maps keyed by object. Every instance accessor first
 * runs a one-time debug dump of the neutral data when debug logging was on at class load. A
 * per-thread list holds the profiler of the most recently constructed download, so
 * printProfileData can report and reset it.
 */
package wt.epm.ndi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wt.epm.EPMDocument;
import wt.epm.download.EPMDownload;
import wt.epm.download.EPMDownloadHelper;
import wt.epm.download.EPMNDPersistable;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.ndi.EPMDerivedRepNeutralData;
import wt.epm.ndi.EPMDocumentNeutralData;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNDDerivedRepresentation;
import wt.epm.ndi.EPMNDDocument;
import wt.epm.ndi.EPMNDFamilyTableMember;
import wt.epm.ndi.EPMNDMemberLink;
import wt.epm.ndi.EPMNDReferenceLink;
import wt.epm.ndi.EPMNeutralData;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.upload.EPMNDDump;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public class EPMDownloadData {

  private static final EPMLogger logger = EPMLogger.getLogger(EPMDownloadData.class);

  /**
   * Per-thread, so downloads on different threads never share or clear each other's profiler
   * lists; each thread gets its own empty list on first use.
   */
  private static ThreadLocal<List<NDICacheProfiler>> profilers
      = new ThreadLocal<List<NDICacheProfiler>>() {
        @Override
        protected synchronized List<NDICacheProfiler> initialValue() {
          return new ArrayList<NDICacheProfiler>();
        }
      };

  private static List<NDICacheProfiler> getProfilers() {
    return profilers.get();
  }

  private EPMDownload download = null;

  public EPMDownloadData(EPMWorkspace workspace, WTCollection data) throws WTException {
    // Clearing first means the list holds only this download's profiler and drops any left on this
    // thread by an earlier download that was never printed.
    getProfilers().clear();
    download = EPMDownloadHelper.createEPMDownload(workspace, data);
    getProfilers().add(download.getProfiler());
  }

  /**
   * Asks every profiler collected on the current thread to print, then empties the list, so a
   * second call has nothing to print until a new download is constructed.
   */
  public static void printProfileData() {
    for (Iterator profi = getProfilers().iterator(); profi.hasNext();) {
      ((NDICacheProfiler) profi.next()).printProfileData();
    }
    getProfilers().clear();
  }

  public EPMNeutralData getEPMNeutralData() throws WTException {
    // The dump runs before the data is returned, and only on the first accessor call of this
    // instance.
    logNeutralData();
    return download.getNeutralData();
  }

  public EPMDocumentNeutralData getEPMDocumentNeutralData() throws WTException {
    // The cast holds only when the download's neutral data implements EPMDocumentNeutralData;
    // otherwise it throws ClassCastException.
    return (EPMDocumentNeutralData) getEPMNeutralData();
  }

  public EPMDerivedRepNeutralData getEPMDerivedRepNeutralData() throws WTException {
    return (EPMDerivedRepNeutralData) getEPMNeutralData();
  }

  public EPMNDMemberLink getEPMNDMemberLink(EPMMemberLink link) throws WTException {
    logNeutralData();
    // The dependency link the download returns for a member link must be an EPMNDMemberLink, or
    // the cast throws.
    return (EPMNDMemberLink) download.getEPMNDDependencyLink(link);
  }

  public EPMNDReferenceLink getEPMNDReferenceLink(EPMReferenceLink link) throws WTException {
    logNeutralData();
    return (EPMNDReferenceLink) download.getEPMNDDependencyLink(link);
  }

  public EPMNDFamilyTableMember getEPMNDFamilyTableMember(EPMFamilyTable table,
      EPMDocument member) throws WTException {
    logNeutralData();
    return (EPMNDFamilyTableMember) download.getEPMNDFamilyTableMember(table, member);
  }

  public WTKeyedMap getDocumentMap() throws WTException {
    logNeutralData();
    // Each document is keyed by an object reference built from its object id, so callers can look
    // documents up by reference.
    Collection docs = getEPMDocumentNeutralData().getDocuments();
    WTKeyedMap map = new WTKeyedHashMap();
    for (Iterator iter = docs.iterator(); iter.hasNext();) {
      EPMNDDocument doc = (EPMNDDocument) iter.next();
      map.put(ObjectReference.newObjectReference(doc.getObjectId()), doc);
    }
    return map;
  }

  public WTKeyedMap getDerivedRepresentationMap() throws WTException {
    WTKeyedHashMap map = new WTKeyedHashMap();
    // First pass indexes every derived representation of every set by its object id.
    for (Iterator iterator =
        getEPMDerivedRepNeutralData().getDerivedRepresentationSets().iterator(); iterator.hasNext();) {
      EPMNDDerivedRepSet ndDerivedRepSet = (EPMNDDerivedRepSet) iterator.next();
      for (EPMNDDerivedRepresentation ndDerivedRep : ndDerivedRepSet.getDerivedRep()) {
        map.put(ndDerivedRep.getObjectId(), ndDerivedRep);
      }
    }

    WTKeyedHashMap repMap = new WTKeyedHashMap();
    // Second pass keeps only documents whose object identifier equals an indexed representation
    // id, and maps the persisted EPMDocument itself to that representation. This requires the same
    // neutral data object to implement both the derived-representation and document interfaces,
    // and each document to be an EPMNDPersistable wrapping an EPMDocument.
    for (Iterator iterator = getEPMDocumentNeutralData().getDocuments().iterator(); iterator
        .hasNext();) {
      EPMNDPersistable persistable = (EPMNDPersistable) iterator.next();
      EPMDocument epmDocument = (EPMDocument) persistable.getPersistable();
      ObjectIdentifier documentObjectIdentifier =
          PersistenceHelper.getObjectIdentifier(epmDocument);
      if (map.containsKey(documentObjectIdentifier)) {
        repMap.put(epmDocument, map.get(documentObjectIdentifier));
      }
    }
    return repMap;
  }

  private boolean loged;
  public static final boolean log = logger.isDebugEnabled();

  {
    // With debug off the flag starts true, so logNeutralData never dumps; log is a static final
    // read at class load, so turning debug on later does not start the dumps.
    loged = !log; // if we don't log then we already logged! :)
  }

  private void logNeutralData() throws WTException {
    if (!loged) {
      // Setting the flag before dumping is what stops the recursion: dump calls getEPMNeutralData,
      // which calls back into this method and must find the flag already set.
      loged = true; // do not log it more then once
      EPMNDDump.dump(getEPMNeutralData()); // should dump log data from our Neutral Data.
    }
  }

}
