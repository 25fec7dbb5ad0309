/*
 * Groups the lines of a comma-separated input into batches of EPM documents, then for each batch
 * resolves the documents, checks them and rebuilds the WTParts their build rules target. Lines
 * enter through addLineToBatch, which files each line into an open batch with the same
 * organization and project; callers take batches out through getAvailableBatch, or through
 * hasMoreBatches and next. A batch runs validateBatch before build, because validateBatch fills
 * the per-line documents and errors lists and the document-to-part map that build and the print
 * methods read. The static batch list, id counter and set of built parts are shared by all batches
 * until reset is called. Results are appended as comma-separated rows to files in the wt.logs.dir
 * directory.
 */
package wt.epm.util.massbuild;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.build.BuildHelper;
import wt.build.BuildServiceUtility;
import wt.build.BuildableLink;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildRule;
import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.util.EPMConfigSpecFilter;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMFilters;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.identity.IdentityFactory;
import wt.org.WTOrganization;
import wt.ownership.OwnershipHelper;
import wt.part.WTPart;
import wt.part.build.WTPartBuildHelper;
import wt.pom.Transaction;
import wt.projmgmt.admin.Project2;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.SandboxConfigSpec;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.CheckoutLink;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Each instance holds up to size input lines that share one organization and one project, or no
 * project at all.
 */
public class DocumentBatch implements Batch {

	/**
	 * The logger and both level flags are read once in the static initializer, so a level changed
	 * later does not turn logInfo or logDebug on or off.
	 */
	private static Logger log = null;
	private static boolean DEBUG_ENABLED = false;
	private static boolean INFO_ENABLED = false;
	/**
	 * Directory for every output file; null when wt.logs.dir names a directory that does not
	 * exist, and then each print method returns without writing.
	 */
	private static File errDir = null;

	/**
	 * Names of the files build appends to, supplied by setFiles, which is called before build.
	 */
	private String successFileName = null;
	private String failedFileName = null;
	private String builtTargetsFileName = null;

	/**
	 * Taken from currentBatchId at construction and written as the second column of every output
	 * row.
	 */
	private Long batchId = 0l;
	private int size = 0;
	private String projName = null;
	private String orgName = null;
	private WTOrganization org = null;
	private Project2 proj = null;

	/**
	 * Parallel lists with one entry per accepted input line in arrival order, so index i in each
	 * list describes the same line; docIds holds null where the line gave no id.
	 */
	private ArrayList<Long> lineNumbers = new ArrayList<Long>();
	private ArrayList<String> docNumbers = new ArrayList<String>();
	private ArrayList<String> docRevisions = new ArrayList<String>();
	private ArrayList<Long> docIterations = new ArrayList<Long>();
	private ArrayList<Long> docIds = new ArrayList<Long>();
	/**
	 * Filled by validateBatch in line order, so documents.get(i) and errors.get(i) also belong to
	 * line i; a null error marks a line build may still use, and documents holds null where no
	 * document matched.
	 */
	private ArrayList documents = new ArrayList();
	private ArrayList errors = new ArrayList();

	/**
	 * Maps each resolved document to the WTHashSet of parts its build rules target; validateBatch
	 * removes a document as soon as its line fails, so the keys left are the documents build works
	 * on.
	 */
	private WTKeyedHashMap doc2Target = new WTKeyedHashMap();

	/**
	 * Next id to hand out; each constructor call takes it and then increments it, so ids run 0, 1,
	 * 2 until reset.
	 */
	private static Long currentBatchId = 0l;

	/**
	 * Open batches in creation order; addLineToBatch fills them, and getAvailableBatch or next
	 * removes them.
	 */
	private static ArrayList batchList = new ArrayList();

	/**
	 * Number of open batches allowed before getAvailableBatch hands out a partly filled one; each
	 * constructor call overwrites it with the value passed to addLineToBatch.
	 */
	private static int noOfBatches = 100;

	/**
	 * Parts claimed by lines that passed validation or produced by build, across all batches since
	 * the last reset; a part found here makes any later line that targets it fail.
	 */
	private static WTHashSet builtParts = new WTHashSet(1000, 2);

	static {

		try {
			log = BulkPartBuild.getLogger();
			DEBUG_ENABLED = log.isDebugEnabled();
			INFO_ENABLED = log.isInfoEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the property is unset, new File(null) throws NullPointerException, which the
			// catch below absorbs, leaving errDir null.
			String errDirVal = WTProperties.getLocalProperties().getProperty("wt.logs.dir");
			errDir = new File(errDirVal);
			if (!errDir.exists()) {
				errDir = null;
			}
		}

		catch (Exception e) {
			System.err.println("Error initializing wt.logs.dir");
			e.printStackTrace(System.err);
		}

	}

	/**
	 * Clears the shared state, so batch ids restart at 0 and parts built before the call no longer
	 * block later lines.
	 */
	public static void reset() {
		batchList = new ArrayList();
		currentBatchId = 0l;
		builtParts = new WTHashSet(1000, 2);
	}

	private static void logInfo(String s) {
		if (INFO_ENABLED) {
			log.info(s);
		}
	}

	private static void logDebug(String s) {
		if (DEBUG_ENABLED) {
			log.debug(s);
		}
	}

	private static void logError(String s) {
		log.error(s);
	}

	/**
	 * Only addLineToBatch calls this, and it adds a line at once, so every batch holds at least
	 * one line.
	 */
	private DocumentBatch(int size, int noOfBatches, String fileName, String orgName, String projectName) {
		this.size = size;
		this.noOfBatches = noOfBatches;
		this.batchId = currentBatchId;
		this.projName = projectName;
		this.orgName = orgName;
		currentBatchId++;
		logInfo("New batch created. id = " + batchId);
	}

	public Long getBatchId() {
		return this.batchId;
	}

	/**
	 * Appends to all five parallel lists together, which keeps their indexes aligned.
	 */
	private void addLine(Long lineNumber, String docNumber, String revision, Long iteration, Long docId) {
		lineNumbers.add(lineNumber);
		docNumbers.add(docNumber);
		docRevisions.add(revision);
		docIterations.add(iteration);
		docIds.add(docId);

	}

	public String getProjectName() {
		return projName;
	}

	public String getOrgName() {
		return orgName;
	}

	/**
	 * Returns a batch to process or null if none is ready; for example, with noOfBatches 100 and
	 * 101 open batches, the oldest is returned even if it is only partly filled.
	 */
	public static DocumentBatch getAvailableBatch() {
		if (batchList.size() > noOfBatches) {
			DocumentBatch batch = (DocumentBatch) batchList.get(0);
			batchList.remove(0);
			return batch;
		}

		// Otherwise only a batch whose line count has reached its size is handed out, and it is
		// removed from the list so it is never returned twice.
		Iterator<DocumentBatch> iter = batchList.iterator();
		while (iter.hasNext()) {
			DocumentBatch batch = iter.next();
			if (batch.lineNumbers.size() == batch.size) {

				iter.remove();
				return batch;
			}
		}

		return null;
	}

	public static boolean hasMoreBatches() {
		return (batchList.size() > 0);
	}

	/**
	 * Removes and returns the oldest batch whatever its fill; on an empty list get(0) throws, so
	 * hasMoreBatches is checked first.
	 */
	public static DocumentBatch next() {
		DocumentBatch batch = (DocumentBatch) batchList.get(0);
		batchList.remove(0);
		return batch;
	}

	/**
	 * Parses one line of the form number,revision,iteration,organization[,docId[,project]] and
	 * adds it to a batch; returns false when the line is skipped or rejected, with the reason
	 * logged.
	 */
	public static boolean addLineToBatch(int size, int noOfBatches, String fileName, long lineNumber, String line) {
		logInfo("Entering DocumentBatch.addLineToBatch. Line number: " + lineNumber);
		if (line.startsWith("#") || line.length() == 0) {
			logInfo("Line " + lineNumber + " ignored. It is commented out.");
			return false;
		}
		// StringTokenizer returns no empty tokens, so a field left blank between two commas is not
		// counted and the fields after it move up one position.
		StringTokenizer tokenizer = new StringTokenizer(line, ",");
		if (tokenizer.countTokens() < 4) {
			logError("Line " + lineNumber + " ignored. Not enough values to process." + tokenizer.countTokens());
			return false;
		}
		String docNumber = tokenizer.nextToken().trim();
		String revision = tokenizer.nextToken().trim();
		String iterationS = tokenizer.nextToken().trim();
		String orgName = tokenizer.nextToken().trim();

		String docIdS = null;
		String projectName = null;

		// The fifth and sixth tokens are optional, and any tokens after the sixth are ignored.
		if (tokenizer.hasMoreTokens()) {
			docIdS = tokenizer.nextToken().trim();
		}
		if (tokenizer.hasMoreTokens()) {
			projectName = tokenizer.nextToken().trim();
		}

		// A project name made only of spaces counts as no project, so the line is matched to
		// batches without a project.
		if (projectName != null && projectName.trim().equals("")) {
			projectName = null;
		}

		// Tokens are already trimmed, so these checks reject fields that held only spaces.
		if (docNumber == null || docNumber.equals("")) {
			logError("Line " + lineNumber + " ignored. docNumber not entered.");
			return false;
		}
		if (revision == null || revision.equals("")) {
			logError("Line " + lineNumber + " ignored. revision not entered.");
			return false;
		}
		if (iterationS == null || iterationS.equals("")) {
			logError("Line " + lineNumber + " ignored. iteration not entered.");
			return false;
		}
		if (orgName == null || orgName.equals("")) {
			logError("Line " + lineNumber + " ignored. orgName not entered.");
			return false;
		}

		Long iteration = null;
		// For example, the token "3" gives iteration 3, while "3a" rejects the whole line.
		if (iterationS != null && !iterationS.equals("")) {
			try {
				iteration = Long.parseLong(iterationS);
			} catch (NumberFormatException e) {
				logError("Line " + lineNumber + " ignored. iteration is not a number.");
				return false;
			}
		}
		Long docId = null;
		if (docIdS != null && !docIdS.equals("")) {
			try {
				docId = Long.parseLong(docIdS);
			} catch (NumberFormatException e) {
				logError("Line " + lineNumber + " ignored. docId is not a number.");
				return false;
			}
		}

		// Takes the first open batch that still has room, does not yet hold this document number,
		// and has the same organization and the same project or none; as a result a number occurs
		// at most once per batch.
		DocumentBatch batch = null;
		for (DocumentBatch tempBatch : (ArrayList<DocumentBatch>) batchList) {
			if (tempBatch.lineNumbers.size() < tempBatch.size
					&& (!tempBatch.docNumbers.contains(docNumber)) 
					&& (orgName.equals(tempBatch.getOrgName()))
					&& ((projectName == null && tempBatch.getProjectName() == null)
							|| (projectName != null && projectName.equals(tempBatch.getProjectName())))) {

				batch = tempBatch;
				break;
			}
		}

		// A line that fits no existing batch starts a new one at the end of the list.
		if (batch == null) {
			batch = new DocumentBatch(size, noOfBatches, fileName, orgName, projectName);
			batchList.add(batch);
		}
		batch.addLine(lineNumber, docNumber, revision, iteration, docId);
		return true;
	}

	/**
	 * Appends a row for each line whose error is non-blank; errors is read by index, so
	 * validateBatch must have filled it first.
	 */
	public void printFailedBatch(String filename) {
		if (errDir == null) {
			return;
		}

		FileWriter fw = null;
		try {
			StringBuffer buffer = new StringBuffer();
			String error = null;
			for (int i = 0; i < lineNumbers.size(); i++) {
				error = (String) errors.get(i);
				if (error != null && !error.trim().equals("")) {
					buffer.append("" + lineNumbers.get(i));
					buffer.append(",");
					buffer.append("" + batchId);
					buffer.append(",");
					buffer.append(docNumbers.get(i));
					buffer.append(",");
					buffer.append(docRevisions.get(i));
					buffer.append(",");
					buffer.append(docIterations.get(i));
					buffer.append(",");
					buffer.append(orgName);
					buffer.append(",");
					buffer.append(docIds.get(i) == null ? "" : docIds.get(i));
					buffer.append(",");
					buffer.append(projName == null ? "" : projName);
					buffer.append(",");
					buffer.append(errors.get(i));
					buffer.append("\r\n");
				}
			}

			if (buffer.length() > 0) {
				logInfo("Printing failed batch to file " + filename);
				File file = new File(errDir, filename);
				// The writer opens in append mode, so rows from successive batches and runs
				// accumulate in one file.
				fw = new FileWriter(file, true);
				fw.write(buffer.toString());
			}
		} catch (IOException e) {
			logError("Batch.printFailedBatch(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + filename);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends a row for each line whose error is null or exactly empty; a line whose error holds
	 * only spaces is written by neither this method nor printFailedBatch.
	 */
	public void printSuccessfulBatch(String filename) {
		if (errDir == null) {
			return;
		}

		FileWriter fw = null;
		try {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < lineNumbers.size(); i++) {
				if (errors.get(i) == null || "".equals(errors.get(i))) {
					buffer.append("" + lineNumbers.get(i));
					buffer.append(",");
					buffer.append("" + batchId);
					buffer.append(",");
					buffer.append(docNumbers.get(i));
					buffer.append(",");
					buffer.append(docRevisions.get(i));
					buffer.append(",");
					buffer.append(docIterations.get(i));
					buffer.append(",");
					buffer.append(orgName);
					buffer.append(",");
					buffer.append(docIds.get(i) == null ? "" : docIds.get(i));
					buffer.append(",");
					buffer.append(projName == null ? "" : projName);
					buffer.append(",");
					buffer.append(errors.get(i) == null ? "" : errors.get(i));
					buffer.append("\r\n");
				}
			}
			if (buffer.length() > 0) {
				File file = new File(errDir, filename);
				fw = new FileWriter(file, true);
				fw.write(buffer.toString());
			}
		} catch (IOException e) {
			logError("Batch.printSuccessfulBatch(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + filename);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends a row for every line whatever its error, with a blank last column where the error is
	 * null.
	 */
	public void printBatch(String filename) {
		logInfo("Printing batch to file " + filename);
		if (errDir == null) {
			return;
		}

		FileWriter fw = null;
		try {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < lineNumbers.size(); i++) {
				buffer.append("" + lineNumbers.get(i));
				buffer.append(",");
				buffer.append("" + batchId);
				buffer.append(",");
				buffer.append(docNumbers.get(i));
				buffer.append(",");
				buffer.append(docRevisions.get(i));
				buffer.append(",");
				buffer.append(docIterations.get(i));
				buffer.append(",");
				buffer.append(orgName);
				buffer.append(",");
				buffer.append(docIds.get(i) == null ? "" : docIds.get(i));
				buffer.append(",");
				buffer.append(projName == null ? "" : projName);
				buffer.append(",");
				buffer.append(errors.get(i) == null ? "" : errors.get(i));
				buffer.append("\r\n");
			}
			if (buffer.length() > 0) {
				File file = new File(errDir, filename);
				fw = new FileWriter(file, true);
				fw.write(buffer.toString());
			}
		} catch (IOException e) {
			logError("Batch.printBatch(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + filename);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends the single row at index; build calls it with the successful file name after a line
	 * builds on its own.
	 */
	public void printRow(String filename, int index) {
		if (errDir == null) {
			return;
		}

		FileWriter fw = null;
		try {
			File file = new File(errDir, filename);
			fw = new FileWriter(file, true);
			StringBuffer buffer = new StringBuffer();
			buffer.append("" + lineNumbers.get(index));
			buffer.append(",");
			buffer.append("" + batchId);
			buffer.append(",");
			buffer.append(docNumbers.get(index));
			buffer.append(",");
			buffer.append(docRevisions.get(index));
			buffer.append(",");
			buffer.append(docIterations.get(index));
			buffer.append(",");
			buffer.append(orgName);
			buffer.append(",");
			buffer.append(docIds.get(index) == null ? "" : docIds.get(index));
			buffer.append(",");
			buffer.append(projName == null ? "" : projName);
			buffer.append(",");
			buffer.append(errors.get(index) == null ? "" : errors.get(index));
			buffer.append("\r\n");
			fw.write(buffer.toString());
		} catch (IOException e) {
			logError("Batch.printRow(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + filename);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends one row holding the part's display identity and its object identifier, followed by a
	 * trailing comma.
	 */
	public void printPart(String filename, WTPart part) {
		if (errDir == null) {
			return;
		}

		FileWriter fw = null;
		try {
			File file = new File(errDir, filename);
			fw = new FileWriter(file, true);
			StringBuffer buffer = new StringBuffer();
			buffer.append(IdentityFactory.getDisplayIdentity(part));
			buffer.append(",");
			buffer.append(PersistenceHelper.getObjectIdentifier(part));
			buffer.append(",");
			buffer.append("\r\n");
			fw.write(buffer.toString());
		} catch (IOException e) {
			logError("Batch.printPart(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + filename);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends one row per target part of each resolved line, read from doc2Target, so only lines
	 * still in the map after validateBatch are listed.
	 */
	public void printToBeBuiltPart(String filename) {
		logInfo("Printing to be built parts to file " + filename);
		if (errDir == null) {
			return;
		}

		FileWriter fw = null;
		try {
			for (int i = 0; i < lineNumbers.size(); i++) {
				EPMDocument doc = (EPMDocument) documents.get(i);
				if (doc != null) {
					WTCollection parts = (WTCollection) doc2Target.get(doc);
					if (parts != null) {
						// The file is opened on the first non-empty part set, so no file is
						// created when no line has any target part.
						if (fw == null && !parts.isEmpty()) {
							File file = new File(errDir, filename);
							fw = new FileWriter(file, true);
						}
						Iterator iter = parts.persistableIterator();
						while (iter.hasNext()) {
							WTPart part = (WTPart) iter.next();
							StringBuffer buffer = new StringBuffer();
							buffer.append(IdentityFactory.getDisplayIdentity(part));
							buffer.append(",");
							buffer.append(PersistenceHelper.getObjectIdentifier(part));
							buffer.append("\r\n");
							fw.write(buffer.toString());
						}
					}
				}

			}

		} catch (IOException e) {
			logError("Batch.printToBeBuiltPart(String file) exception printing batch");
			e.printStackTrace();
		} catch (WTException e) {
			logError("Batch.printToBeBuiltPart(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + filename);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fills documents and errors for every line, builds doc2Target and reserves the target parts
	 * of passing lines in builtParts; returns false if any line failed.
	 */
	public boolean validateBatch() throws Exception {
		logInfo("Entering DocumentBatch.validateBatch. validating batch - id " + batchId);
		boolean success = true;

		// With no matching organization every line gets a null document and the same error, and
		// the parallel lists stay the same length.
		org = lookupOrganization(orgName);
		if (org == null) {
			for (int i = 0; i < lineNumbers.size(); i++) {
				documents.add(null);
				errors.add("Organization " + orgName + " not found");
			}
			return false;
		}

		// A batch without a project name skips the lookup and keeps proj null, which getConfigSpec
		// and the container check below rely on.
		proj = null;
		if (projName != null) {
			proj = lookupProject(projName);
			if (proj == null) {
				for (int i = 0; i < lineNumbers.size(); i++) {
					documents.add(null);
					errors.add("Project  " + projName + " not found");
				}
				return false;
			}
		}

		// Splits the lines into those that give a document id and those that do not.
		ArrayList idWCList = new ArrayList();
		for (int i = 0; i < docIds.size(); i++) {
			if (docIds.get(i) != null) {
				idWCList.add(docIds.get(i));
			}
		}

		long[] docIdsL = new long[idWCList.size()];
		// Sized to the lines without an id; for example, five lines of which two give an id yield
		// two ids and three numbers.
		String[] docNums = new String[docNumbers.size() - idWCList.size()];

		for (int i = 0; i < idWCList.size(); i++) {
			docIdsL[i] = (Long) idWCList.get(i);
		}

		int count = 0;
		for (int i = 0; i < docNumbers.size(); i++) {
			if (docIds.get(i) == null) {
				docNums[count++] = (String) docNumbers.get(i);
			}

		}

		// Lines with a document id are matched by id, the rest by number
		QuerySpec qs = new QuerySpec(EPMDocument.class);
		// The parentheses keep the OR of the two lists apart from the AND conditions appended
		// next; when no line has an id only the number list is used, and a batch always has at
		// least one line, so one list is never empty.
		if (docIdsL.length > 0) {
			qs.appendOpenParen();
			qs.appendWhere(
					new SearchCondition(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id", docIdsL), 0);
			if (docNums.length > 0) {
				qs.appendOr();
				qs.appendWhere(new SearchCondition(EPMDocument.class, "master>number", docNums, true, false), 0);
			}
			qs.appendCloseParen();
		} else {
			qs.appendWhere(new SearchCondition(EPMDocument.class, "master>number", docNums, true, false), 0);
		}
		// Only the latest iteration of each document is returned, so a line naming an older
		// iteration finds no match: with A.4 latest, a line asking for A.3 fails.
		ClassAttribute ca = new ClassAttribute(EPMDocument.class, "iterationInfo.latest");
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(ca, "TRUE"), 0);

		qs.appendAnd();
		qs.appendWhere(new SearchCondition(EPMDocument.class, "master>organizationReference.key.id", "=",
				PersistenceHelper.getObjectIdentifier(org).getId()), new int[] { 0 });

		QueryResult qr = PersistenceHelper.manager.find(qs);

		// Groups the results by master number; lines with an id are also looked up by their number
		// here, so the document found by id matches only if its number equals the line's number.
		HashMap resolvedNumberMap = new HashMap();
		while (qr.hasMoreElements()) {
			EPMDocument doc = (EPMDocument) qr.nextElement();
			WTHashSet docs = (WTHashSet) resolvedNumberMap
					.get(((EPMDocumentMaster) doc.getMaster()).getNumber());
			if (docs == null) {
				docs = new WTHashSet();
				resolvedNumberMap.put(((EPMDocumentMaster) doc.getMaster()).getNumber(), docs);
			}
			docs.add(doc);
		}
		WTHashSet invalidDocs = new WTHashSet();
		for (int i = 0; i < lineNumbers.size(); i++) {
			String docNumber = (String) docNumbers.get(i);
			Long docId = (Long) docIds.get(i);
			Long iteration = (Long) docIterations.get(i);
			String version = (String) docRevisions.get(i);

			EPMDocument doc = null;
			String error = null;
			WTHashSet potentialDocs = (WTHashSet) resolvedNumberMap.get(docNumber);
			if (potentialDocs != null) {
				Iterator<EPMDocument> iter = (Iterator<EPMDocument>) potentialDocs.persistableIterator(EPMDocument.class,
						true);
				while (iter.hasNext()) {
					EPMDocument tempDoc = iter.next();
					Long tempDocId = PersistenceHelper.getObjectIdentifier(tempDoc).getId();
					String tempVersion = VersionControlHelper.getVersionIdentifier(tempDoc).getSeries().getValue();
					String tempIteration = VersionControlHelper.getIterationIdentifier(tempDoc).getValue();

					// The iteration Long is compared as text, so 3 matches the identifier "3"; a
					// line with an id additionally needs that exact object.
					if (tempVersion.equals(version) && tempIteration.equals("" + iteration)) {
						if ((docId == null) || (docId.equals(tempDocId))) {
							// Without a project name the document must not be in a project; with
							// one, its container must be that project.
							if ((projName == null && !EPMContainerHelper.isProject(tempDoc.getContainerReference()))
									|| (proj != null && ObjectReference.newObjectReference(proj)
											.equals(tempDoc.getContainerReference()))) {
								doc = tempDoc;
								break;
							}

						}
					}
				}

				if (doc == null) {
					error = "matching version/iteration not found ";
					if (docId != null) {
						error = error + " OR document Id may not be matching ";
					}
					if (projName != null) {
						error = error + " OR document may not be in project " + projName;
					}
					success = false;
				} else if (WorkInProgressHelper.isCheckedOut(doc)) {
					error = "Document is checked out";
					success = false;
				} else if (OwnershipHelper.isOwned(doc)) {
					error = "The document is not in shared folder";
					success = false;
				} else if (!doc.isVerified()) {
					error = "Unverified Document";
					success = false;
				}
			} else {
				// No document with this number came back for the organization, so every check
				// above is skipped.
				error = "User does not have access to document OR document may not be latest iteration OR document may exist in different organization";
				success = false;
			}
			// Appended once per line, including failures, so documents and errors stay aligned
			// with lineNumbers.
			documents.add(doc);
			errors.add(error);
			if (error != null) {
				if (doc != null)
					invalidDocs.add(doc);
			}
		}

		// Only documents found with no error go on to rule resolution.
		WTHashSet toResolveDocs = new WTHashSet();
		for (EPMDocument doc : (ArrayList<EPMDocument>) documents) {
			if (doc != null && !invalidDocs.contains(doc))
				toResolveDocs.add(doc);
		}

		// Rebuilt on each call, so targets left from an earlier run of this method are dropped.
		doc2Target = new WTKeyedHashMap();

		if (toResolveDocs.isEmpty()) {
			logInfo("Leaving DocumentBatch.validateBatch. Valid batch: " + success);
			return success;
		}

		WTCollection rules;
		WTKeyedHashMap part2Docs = new WTKeyedHashMap();
		rules = new WTHashSet();
		// rules starts as an empty set, so if the batch call throws, the loop below fills it with
		// the per-document results instead.
		try {
			rules = BuildHelper.service.getRulesToBeBuiltForSources(toResolveDocs, CollectionsHelper.EMPTY_COLLECTION,
					true);
		} catch (WTException e) {
			// Resolve the rules one document at a time to find the failing ones
			for (int i = 0; i < lineNumbers.size(); i++) {
				EPMDocument doc = (EPMDocument) documents.get(i);
				if (doc != null && !invalidDocs.contains(doc)) {
					try {
						rules.addAll(BuildHelper.service.getRulesToBeBuiltForSources(
								new WTHashSet(Arrays.asList(new EPMDocument[] { doc })),
								CollectionsHelper.EMPTY_COLLECTION, true));
					} catch (WTException e1) {
						e1.printStackTrace();
						// The failing document's message is appended to any error the line already
						// has, separated by a comma.
						errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + e1.getLocalizedMessage()
								: e1.getLocalizedMessage());
						success = false;
						invalidDocs.add(doc);
					}
				}
			}
		}

		// Builds two maps from the rules: document to target parts, and part to the documents in
		// this batch that build it.
		for (Iterator iter = rules.persistableIterator(); iter.hasNext();) {
			EPMBuildRule rule = (EPMBuildRule) iter.next();
			EPMDocument sourceDoc = (EPMDocument) rule.getBuildSource();
			WTPart part = (WTPart) rule.getBuildTarget();
			WTHashSet tempParts = (WTHashSet) doc2Target.get(sourceDoc);
			if (tempParts == null) {
				tempParts = new WTHashSet();
				doc2Target.put(sourceDoc, tempParts);
			}
			tempParts.add(part);

			WTHashSet tempDocs = (WTHashSet) part2Docs.get(part);
			if (tempDocs == null) {
				tempDocs = new WTHashSet();
				part2Docs.put(part, tempDocs);
			}
			tempDocs.add(sourceDoc);
		}

		// Checks the target parts of each resolved line; lines that failed earlier are not in
		// toResolveDocs and keep their first error.
		for (int i = 0; i < lineNumbers.size(); i++) {
			EPMDocument doc = (EPMDocument) documents.get(i);
			if (doc == null || !toResolveDocs.contains(doc))
				continue;

			// A document that failed rule resolution is dropped from doc2Target so build does not
			// touch its parts.
			if (invalidDocs.contains(doc)) {
				doc2Target.remove(doc);
				success = false;
				continue;
			}
			WTCollection parts = (WTCollection) doc2Target.get(doc);
			boolean partsFailed = false;
			WTHashSet lineParts = new WTHashSet();
			if (parts != null) {
				for (Iterator<WTPart> iter = parts.persistableIterator(); iter.hasNext();) {
					WTPart part = iter.next();
					// builtParts grows inside this loop, so when two lines of one batch target
					// part P, the first line reserves P and the second fails with this error.
					if (builtParts.contains(part)) {
						errors.set(i, errors.get(i) != null ? errors.get(i) + ", "
								+ "part is already built for document. " + IdentityFactory.getDisplayIdentity(part)
								: "part is already built for document. " + IdentityFactory.getDisplayIdentity(part));
						partsFailed = true;
						doc2Target.remove(doc);
						invalidDocs.add(doc);
					}

					// Every document that builds this part is checked too, since building the part
					// draws on all of them, not only this line's document.
					WTHashSet tempDocs = ((WTHashSet) part2Docs.get(part));

					if (tempDocs != null) {

						for (Iterator iterD = tempDocs.persistableIterator(); iterD.hasNext();) {
							EPMDocument tmpDoc = (EPMDocument) iterD.next();
							if (WorkInProgressHelper.isCheckedOut(tmpDoc)) {
								errors.set(i,
										errors.get(i) != null
												? errors.get(i) + ", "
														+ "Document associated to part is checked out "
														+ IdentityFactory.getDisplayIdentity(part)
														+ " doc = "
														+ IdentityFactory.getDisplayIdentity(tmpDoc)
												: "Document associated to part is checked out "
														+ IdentityFactory.getDisplayIdentity(part)
														+ " doc = "
														+ IdentityFactory.getDisplayIdentity(tmpDoc));
								partsFailed = true;
								doc2Target.remove(doc);
								invalidDocs.add(doc);
							} else if (OwnershipHelper.isOwned(tmpDoc)) {
								errors.set(i,
										errors.get(i) != null
												? errors.get(i) + ", "
														+ "Document associated to part is not in shared folder "
														+ IdentityFactory.getDisplayIdentity(part)
														+ " doc = "
														+ IdentityFactory.getDisplayIdentity(tmpDoc)
												: "Document associated to part is not in shared folder "
														+ IdentityFactory.getDisplayIdentity(part)
														+ " doc = "
														+ IdentityFactory.getDisplayIdentity(tmpDoc));
								partsFailed = true;
								doc2Target.remove(doc);
								invalidDocs.add(doc);
							} else if (!tmpDoc.isVerified()) {
								errors.set(i,
										errors.get(i) != null
												? errors.get(i) + ", "
														+ "Document associated to part is unverified "
														+ IdentityFactory.getDisplayIdentity(part)
														+ " doc = "
														+ IdentityFactory.getDisplayIdentity(tmpDoc)
												: "Document associated to part is unverified "
														+ IdentityFactory.getDisplayIdentity(part)
														+ " doc = "
														+ IdentityFactory.getDisplayIdentity(tmpDoc));
								partsFailed = true;
								doc2Target.remove(doc);
								invalidDocs.add(doc);
							}
						}
					}
					// A part that is checked out or owned fails the line, like a document in the
					// same state.
					if (WorkInProgressHelper.isCheckedOut(part) || OwnershipHelper.isOwned(part)) {
						errors.set(i,
								errors.get(i) != null
										? errors.get(i) + ", " + "associated part is checked out / new for document. "
												+ IdentityFactory.getDisplayIdentity(part)
										: "associated part is checked out for document. "
												+ IdentityFactory.getDisplayIdentity(part));
						partsFailed = true;
						doc2Target.remove(doc);
						invalidDocs.add(doc);
					}
					// Checking stops at the first failing part. The parts are added to builtParts
					// only if nothing has failed for this line.
					if (partsFailed) {
						success = false;
						break;
					} else {
						lineParts.add(part);
					}
				}
				// The parts are reserved only after the whole set has passed, so a failing line
				// reserves none of them.
				if (!partsFailed) {
					builtParts.addAll(lineParts);
				}
			} else {
				// A resolved document with no target parts fails its line.
				errors.set(i, errors.get(i) != null ? errors.get(i) + ", "
						+ "part can not be built - see method server logs for more details. "
						: "part can not be built - see method server logs for more details. ");
				partsFailed = true;

				doc2Target.remove(doc);
				invalidDocs.add(doc);
				success = false;
			}
		}

		logInfo("Leaving DocumentBatch.validateBatch. Valid batch: " + success);
		return success;
	}

	/**
	 * These names are read by build and the print methods it calls, so they are set before build.
	 */
	public void setFiles(String successFileName, String failedFileName, String builtTargetsFileName) {
		this.successFileName = successFileName;
		this.failedFileName = failedFileName;
		this.builtTargetsFileName = builtTargetsFileName;
	}

	/**
	 * Builds the parts of the lines that have no error, first as one transaction and, on a
	 * WTException, line by line; needValidation chooses whether parts are checked out and have
	 * their build links cleared first.
	 */
	public void build(boolean needValidation) throws Exception {
		logInfo("Entering DocumentBatch.build with batch id = " + batchId);

		WTHashSet allParts = new WTHashSet();
		// Gathers the target parts of lines with no error; validateBatch has already dropped
		// failed lines from doc2Target.
		for (int i = 0; i < lineNumbers.size(); i++) {
			EPMDocument doc = (EPMDocument) documents.get(i);
			if (doc != null) {
				String error = (String) errors.get(i);
				if (error == null || "".equals(error.trim())) {
					WTCollection coll = (WTCollection) doc2Target.get(doc);
					if (coll != null) {
						allParts.addAll(coll);
					}
				}
			}

		}

		logInfo("Documents = " + documents);
		logInfo("Line numbers = " + lineNumbers);
		logInfo("doc2Target = " + doc2Target);
		logInfo("allParts = " + allParts);

		// When no line yields a part, nothing is built and the failed-lines file is not written by
		// this call.
		if (!allParts.isEmpty()) {
			// Uses proj, which validateBatch has set whenever the batch has a project name.
			ConfigSpec buildConfig = getConfigSpec(proj);
			WTHashSet checkedInDocs = new WTHashSet();
			Transaction tx = null;
			try {
				tx = new Transaction();
				tx.start();

				// Checks the parts out, deletes the BuildableLink objects on the working copies
				// and the deleted build references of those copies, rebuilds the copies, then
				// checks them in.
				if (needValidation) {
					Folder f = WorkInProgressHelper.service.getCheckoutFolder();
					// The map keys are the original parts and the values their working copies,
					// which every later step uses.
					WTValuedHashMap latest2Working = checkout((Workable[]) allParts
							.toArray(new Workable[0]), " parts ", f, false);
					try {
						WTCollection links = BuildServiceUtility.expand(latest2Working.wtValues(),
								BuildableLink.class, "thePersistable", null, true, true);
						PersistenceHelper.manager.delete(new WTHashSet(links));
						WTKeyedMap deletedLinksMap = WTPartBuildHelper.service
								.getDeletedBuildReferences2(latest2Working.wtValues());
						WTHashSet l = new WTHashSet();
						for (Iterator<WTPart> iter = deletedLinksMap.wtKeySet().persistableIterator(); iter.hasNext();) {
							WTPart part = iter.next();
							l.addAll((WTCollection) deletedLinksMap.get(part));
						}
						PersistenceHelper.manager.delete(l);
						WTValuedMap w2b = BuildHelper.service.buildTarget(latest2Working.wtValues(), buildConfig);
						checkedInDocs.addAll(WorkInProgressHelper.service.checkin(w2b.wtValues(),
								"Build By utility - BulkPartBuild"));
						printSuccessfulBatch(successFileName);

						// Clearing tx after commit keeps the finally block from rolling back
						// committed work.
						tx.commit();
						tx = null;
					} catch (WTException wte) {
						wte.printStackTrace();
						logInfo(wte.getLocalizedMessage());
						logInfo("Error occurred while building the batch. Building the documents individually . batch id "
								+ getBatchId());

						// After the rollback each line runs outside any transaction, so a line
						// that builds stays built even when a later line fails.
						tx.rollback();
						tx = null;
						WTHashSet tempParts = new WTHashSet();

						for (int i = 0; i < documents.size(); i++) {
							tempParts = new WTHashSet();
							try {
								EPMDocument doc = (EPMDocument) documents.get(i);
								if (doc != null) {
									WTHashSet tempColl = (WTHashSet) doc2Target.get(doc);
									if (tempColl != null) {
										latest2Working = checkout(
												(Workable[]) tempColl.toArray(new Workable[0]),
												" parts ", f, false);
										tempParts = new WTHashSet(latest2Working.wtValues());
										WTCollection links = BuildServiceUtility.expand(tempParts,
												BuildableLink.class, "thePersistable", null, true, true);
										PersistenceHelper.manager.delete(new WTHashSet(links));
										WTKeyedMap deletedLinksMap = WTPartBuildHelper.service
												.getDeletedBuildReferences2(tempParts);
										WTHashSet l = new WTHashSet();
										for (Iterator<WTPart> iter = deletedLinksMap.wtKeySet().persistableIterator(); iter
												.hasNext();) {
											WTPart part = iter.next();
											l.addAll((WTCollection) deletedLinksMap.get(part));
										}
										PersistenceHelper.manager.delete(l);
										WTValuedMap w2b = BuildHelper.service.buildTarget(tempParts, buildConfig);
										checkedInDocs.addAll(WorkInProgressHelper.service.checkin(w2b.wtValues(),
												"Build By utility - BulkPartBuild"));
										printRow(successFileName, i);
									}
								}
							} catch (WTException wtex) {
								wtex.printStackTrace();
								logInfo(wtex.getLocalizedMessage());
								errors.set(i, errors.get(i) != null ? (errors.get(i) + ", "
										+ wtex.getLocalizedMessage()) : wtex.getLocalizedMessage());
								// tempParts holds this line's working copies, or an empty set if
								// the checkout itself threw, and those checkouts are undone before
								// the next line.
								WorkInProgressHelper.service.undoCheckouts(tempParts);
							} catch (Exception ex) {
								ex.printStackTrace();
								logInfo(ex.getLocalizedMessage());
								errors.set(i, errors.get(i) != null ? (errors.get(i) + ", "
										+ ex.getLocalizedMessage()) : ex.getLocalizedMessage());
								WorkInProgressHelper.service.undoCheckouts(tempParts);
							}
						}
					}
				} else {
					// Builds straight from the latest parts without checking them out, with the
					// same whole-batch attempt and per-line fallback.
					try {
						checkedInDocs.addAll(BuildHelper.service.buildTarget(allParts, buildConfig).wtValues());
						printSuccessfulBatch(successFileName);
						tx.commit();
						tx = null;
					} catch (WTException wte) {
						wte.printStackTrace();
						logInfo(wte.getLocalizedMessage());
						logInfo("Error occurred while building the batch. Building the documents individually . batch id "
								+ getBatchId());
						tx.rollback();
						tx = null;
						for (int i = 0; i < documents.size(); i++) {
							// Only lines still without an error are retried, and a failure adds
							// its message to that line's error.
							if (errors.get(i) == null || "".equals(errors.get(i))) {
								EPMDocument doc = (EPMDocument) documents.get(i);
								if (doc != null) {
									WTHashSet tempColl = (WTHashSet) doc2Target.get(doc);
									if (tempColl != null && !tempColl.isEmpty()) {
										try {
											checkedInDocs.addAll(
													BuildHelper.service.buildTarget(tempColl, buildConfig).wtValues());
											printRow(successFileName, i);
										} catch (WTException wtex) {
											wtex.printStackTrace();
											logInfo(wtex.getLocalizedMessage());
											errors.set(i, errors.get(i) != null ? (errors.get(i) + ", "
													+ wtex.getLocalizedMessage()) : wtex.getLocalizedMessage());
										}
									}
								}
							}
						}
					}
				}

				// The set holds the values returned by checkin and buildTarget, read below as
				// WTPart; they are added to builtParts so later batches reject lines that target
				// them.
				if (!checkedInDocs.isEmpty()) {
					builtParts.addAll(checkedInDocs);

					for (Iterator<WTPart> iter = checkedInDocs.persistableIterator(); iter.hasNext();) {
						WTPart part = iter.next();
						printPart(builtTargetsFileName, part);
					}
					EPMOperationWrapper.publishViewablesForDocs(new WTArrayList(checkedInDocs));
				}
			} finally {
				// Any exception other than the WTExceptions caught above leaves tx open, so it is
				// rolled back here before the failed lines are written.
				if (tx != null) {
					tx.rollback();
				}
				printFailedBatch(failedFileName);
			}
		}
		logInfo("Leaving DocumentBatch.build");
	}

	/**
	 * Replaces the document-to-part map so the batch no longer holds those persistable references.
	 */
	public void cleanup() {
		doc2Target = new WTKeyedHashMap();
	}

	/**
	 * With a project name this gives a sandbox config spec on the project's container, otherwise a
	 * plain EPM document config spec; both filter with NO_WORKING.
	 */
	private ConfigSpec getConfigSpec(Project2 proj) throws WTException {

		ConfigSpec configSpec = null;
		if (projName != null) {
			try {

				configSpec = SandboxConfigSpec.newSandboxConfigSpec(proj.getContainerReference(), true, false, null,
						new EPMConfigSpecFilter(EPMDocConfigSpec.newEPMDocConfigSpec(), EPMFilters.NO_WORKING));

			} catch (WTPropertyVetoException wtpve) {
				throw new WTException(wtpve);
			}
		} else {
			configSpec = new EPMConfigSpecFilter(EPMDocConfigSpec.newEPMDocConfigSpec(), EPMFilters.NO_WORKING);
		}
		return configSpec;
	}

	/**
	 * Returns the first organization whose name equals orgName, or null when none does.
	 */
	public static WTOrganization lookupOrganization(String orgName) throws WTException {
		QuerySpec queryspec = new QuerySpec(WTOrganization.class);
		queryspec.appendWhere(new SearchCondition(WTOrganization.class, "name", "=", orgName), new int[] { 0 });

		QueryResult qr = PersistenceHelper.manager.find(queryspec);

		if (qr.hasMoreElements()) {
			return (WTOrganization) qr.nextElement();
		}
		return null;

	}

	/**
	 * Returns the first Project2 whose container name equals projectName, or null when none does.
	 */
	public static Project2 lookupProject(String projectName) throws WTException {
		QuerySpec queryspec = new QuerySpec(Project2.class);
		queryspec.appendWhere(new SearchCondition(Project2.class, "containerInfo.name", "=", projectName),
				new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(queryspec);

		if (qr.hasMoreElements()) {
			return (Project2) qr.nextElement();
		}
		return null;
	}

	/**
	 * Checks out all workables together into folder and returns a map from each original to its
	 * working copy, built from the CheckoutLink objects the service returns.
	 */
	public static WTValuedHashMap checkout(Workable workables[], String description, Folder folder, boolean accept)
			throws WTException, WTPropertyVetoException {
		Workable theWorkable[] = workables;

		WTArrayList list = new WTArrayList(Arrays.asList(theWorkable));
		WTCollection links = WorkInProgressHelper.service.checkout(list, folder,
				"Build By utility - BulkPartBuild", accept);
		WTValuedHashMap map = new WTValuedHashMap();
		for (Iterator iterator = links.persistableIterator(); iterator.hasNext();) {
			CheckoutLink ck = (CheckoutLink) iterator.next();
			Workable working = ck.getWorkingCopy();
			Workable orig = ck.getOriginalCopy();
			map.put(orig, working);
		}
		return map;
	}

}
