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
 * group the parts based on organization, project and subclass
 * validate the parts and add it to a batch
 * build all parts in a batch
 */

public class PartBatch implements Batch {

	static private Logger log = null;
	static private boolean DEBUG_ENABLED = false;
	static private boolean INFO_ENABLED = false;
	static private File errDir = null;
	static private Long currentBatchId = 0L;
	static private ArrayList batchList = new ArrayList();
	static private int noOfBatches = 100;
	/**
	 * Shared by all batches until reset. validateBatch rejects any part found here, so a later
	 * batch does not build it again.
	 */
	private static WTHashSet builtParts = new WTHashSet(1000,2);	// parts already built. We do not want to build them again.
	
	static {
		try {
			log = BulkPartBuild.getLogger();
			// Levels are read once at class load, so later changes to the logger level are not
			// seen by logInfo and logDebug.
			DEBUG_ENABLED = log.isDebugEnabled();
			INFO_ENABLED = log.isInfoEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
			
		// Get log file directory
		try {
			// A missing property or directory leaves errDir null, which turns off all file output.
			// A null property makes new File throw, which is caught below.
			String property = WTProperties.getLocalProperties().getProperty("wt.logs.dir");
			errDir = new File(property);
			if (!errDir.exists())
				errDir = null;
		} catch (Exception e) {
			System.err.println("Error initializing wt.logs.dir");
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Clears the static state between runs; noOfBatches keeps its last value.
	 */
	public static void reset() {
		batchList = new ArrayList();
		currentBatchId = 0L;
		builtParts = new WTHashSet(1000,2);
	}
	
	private static void logInfo(String message) {
		if (INFO_ENABLED) {
			log.info(message);
		}
	}
	
	private static void logDebug(String message) {
		if (DEBUG_ENABLED) {
			log.debug(message);
		}
	}
	
	private static void logError(String message) {
		log.error(message);
	}
	
	// file to write the successfully built lines
    private String successFileName = null;
	
	// file to write all the failed batches
    private String failedFileName = null;
    
    // file to write the built target parts
    private String builtTargetsFileName = null;
	
	private Long batchId = 0L;
	/**
	 * Capacity of the batch in lines.
	 */
	private int size = 0;
	private String projName = null;
	private String orgName = null;
	private String subclass = null;
	private WTOrganization org = null;
	private Project2 proj = null;
	private WTKeyedHashMap part2Doc = new WTKeyedHashMap();	// keys are parts to be built. values are sources to be checked out to build the part.
	private ArrayList<Long> lineNumbers = new ArrayList();
	private ArrayList<String> partNumbers = new ArrayList();
	private ArrayList<String> partRevisions = new ArrayList();
	private ArrayList<Long> partIterations = new ArrayList();
	private ArrayList<Long> partIds = new ArrayList();
	private ArrayList parts = new ArrayList();
	private ArrayList errors = new ArrayList();		// error messages
	WTHashSet partsInError = new WTHashSet();	// parts for which any of the associated doc has an error
	
	private PartBatch(int size, int noOfBatches, String batchName, String orgName, String projName, String subclass) {
		this.size = size;
		// Ids start at 0 and increase by one per batch until reset.
		this.batchId = currentBatchId;
		currentBatchId++;
		this.projName = projName;
		this.orgName = orgName;
		this.subclass = subclass;
		// The limit is static, so each new batch overwrites it with its own argument and the last
		// value passed applies to all batches.
		PartBatch.noOfBatches = noOfBatches;
		logInfo("New batch created. id = " + batchId);
	}
	
	public Long getBatchId() {
		return batchId;
	}
	private void addLine(Long lineNumber, String partNumber, String partRevision, 
			Long partIteration, Long partId) {
		lineNumbers.add(lineNumber);
		this.partNumbers.add(partNumber);
		this.partRevisions.add(partRevision);
		this.partIterations.add(partIteration);
		this.partIds.add(partId);
	}
	
	public String getProjectName() {
		return projName;
	}
	
	public String getOrgName() {
		return orgName;
	}
	
	public String getSubclass() {
		return subclass;
	}
	
	/**
	 * Once more than noOfBatches batches are pending, the oldest is released even if not full,
	 * which caps how many stay open. For example, with noOfBatches 100, a 101st pending batch
	 * forces out the first. Otherwise only a full batch is returned.
	 */
	public static PartBatch getAvailableBatch() {
		if (batchList.size() > noOfBatches) {
			// forced batch
			PartBatch batch = (PartBatch) batchList.get(0);
			batchList.remove(0);
			return batch;
		} else {
			Iterator iterator = batchList.iterator();
			while (iterator.hasNext()) {
				PartBatch batch = (PartBatch) iterator.next();
					// A batch is full when it holds exactly size lines; addLineToBatch never adds
					// beyond size.
					if (batch.lineNumbers.size() == batch.size) {
						iterator.remove();
						return batch;
					}
			}
		}
		// no batch available
		return null;
	}
	
	public static boolean hasMoreBatches() {
		return batchList.size() > 0;
	}
	
	/**
	 * Throws on an empty list; call only after hasMoreBatches returns true.
	 */
	public static PartBatch next() {			
			PartBatch batch = (PartBatch) batchList.get(0);
			batchList.remove(0);
			return batch;
	}
	
	
	/**
	 * file has lines with the following format
	 * Part Number,Part Version,Part Iteration,Organization Name,Part ID,Project Name,Subclass
	 * @param size
	 * @param noOfBatches
	 * @param batchName
	 * @param lineNumber
	 * @param line
	 * @return true if the line was added to a batch
	 */
	public static boolean addLineToBatch(int size, int noOfBatches, String batchName, long lineNumber, String line) {
		logInfo("Entering PartBatch.addLineToBatch. Line number: " + lineNumber);
		// Lines starting with "#" and empty lines are skipped. A whitespace-only line is not empty
		// and is rejected for having fewer than four values.
		if (!line.startsWith("#") && line.length() != 0) {
			// StringTokenizer skips empty fields between commas, so a blank optional field shifts
			// later values left. "P1,A,1,Org,,Proj" reads "Proj" as the part id and is rejected as
			// not a number.
			StringTokenizer stringTokenizer = new StringTokenizer(line, ",");
			if (stringTokenizer.countTokens() < 4) {
				logError("Line " + lineNumber + " ignored. Not enough values to process." + stringTokenizer.countTokens());
				return false;
			}
			
			// Ingest the line
			String partNum = stringTokenizer.nextToken().trim();
			String partRev = stringTokenizer.nextToken().trim();
			String iteration = stringTokenizer.nextToken().trim();
			String orgName = stringTokenizer.nextToken().trim();
			String partId = null;
			String projName = null;
			String subclass = null;
			if (stringTokenizer.hasMoreTokens()) {
				partId = stringTokenizer.nextToken().trim();
			}
			if (stringTokenizer.hasMoreTokens()) {
				projName = stringTokenizer.nextToken().trim();
			}
			if (projName != null && projName.trim().equals(""))
				projName = null;
			if (stringTokenizer.hasMoreTokens()) {
				subclass = stringTokenizer.nextToken().trim();
			}
			if (subclass != null && subclass.trim().equals(""))
				subclass = null;	
			
			// Check that the required values are present
			if (partNum == null || partNum.equals("")) {
				logError("Line " + lineNumber + " ignored. partNumber not entered.");
				return false;
			}

			if (partRev == null || partRev.equals("")) {
				logError("Line " + lineNumber + " ignored. revision not entered.");
				return false;
			}

			if (iteration == null || iteration.equals("")) {
				logError("Line " + lineNumber + " ignored. iteration not entered.");
				return false;
			}
			
			if (orgName == null || orgName.equals("")) {
				logError("Line " + lineNumber + " ignored. orgName not entered.");
				return false;
			}
			
			Long iterationL = null;	
			if (iteration != null && !iteration.equals("")) {
				try {
					iterationL = Long.parseLong(iteration);
				} catch (NumberFormatException e) {
					logError("Line " + lineNumber + " ignored. iteration is not a number.");
					return false;
				}
			}
			
			Long partIdL = null;	
			if (partId != null && !partId.equals("")) {
				try {
					partIdL = Long.parseLong(partId);
				} catch (NumberFormatException e) {
					logError("Line " + lineNumber + " ignored. partId is not a number.");
					return false;
				}
			}
			
			// check if it can be added to an existing non-empty batch
			// batch will be put to processed as soon so number cannot be incremented. 
			//So if part is already part of a non-empty batches, 
			//it cannot be added to this batch
			//also if the batch is of a different org, project or subclass, it cannot be added
			PartBatch batch = null;
			// A batch accepts a line only when it has room, does not already hold that part
			// number, and has the same organization, project and subclass, with null matching only
			// null. So two lines for one part number always land in different batches.
			for (PartBatch partBatch : (ArrayList<PartBatch>)batchList) {
				if (partBatch.lineNumbers.size() < partBatch.size 
						&& !partBatch.partNumbers.contains(partNum) 
						&& orgName.equals(partBatch.getOrgName()) 
						&& ((projName == null && partBatch.getProjectName() == null) || 
								(projName != null && projName.equals(partBatch.getProjectName())))
						&& ((subclass == null && partBatch.getSubclass() == null) || 
								(subclass != null && subclass.equals(partBatch.getSubclass())))) {
					batch = partBatch;
					break;
				}
			}
			if (batch == null) {
				batch = new PartBatch(size, noOfBatches, batchName, orgName, projName, subclass);
				// New batches are appended, so index 0 of batchList is always the oldest pending
				// batch; getAvailableBatch and next rely on that.
				batchList.add(batch);
			} 
			
			logInfo("Calling PartBatch.addLine");
			batch.addLine(lineNumber, partNum, partRev, iterationL, partIdL);
			logInfo("Leaving PartBatch.addLineToBatch");
			return true;
		}
		logInfo("Line " + lineNumber + " ignored. It is commented out.");
		logInfo("Leaving PartBatch.addLineToBatch");
		return false;
	}
	
	/**
	 * print details of the lines in the batch that have no error message.
	 * @param fileName
	 */
	public void printSuccessfulBatch(String fileName) {
		logInfo("Printing failed batch to file " + fileName);
		// The same rule holds in every printer: with no log directory nothing is written and
		// nothing is reported.
		if (errDir == null) {
			return; // folder to store log file does not exist.
		}
		
		FileWriter writer = null;
		try {
			StringBuffer buffer = new StringBuffer();
			// errors is filled only by validateBatch, so calling a printer before it throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < lineNumbers.size(); i++) {
				// only add to file if the error message is null or is blank
				if (errors.get(i) == null || ((String)errors.get(i)).trim().equals("")) {
					// The row format is line number, batch id, number, revision, iteration,
					// organization, part id, project, subclass, error, ending in CRLF.
					buffer.append("" + lineNumbers.get(i));
					buffer.append(",");
					buffer.append("" + batchId);
					buffer.append(",");
					buffer.append(partNumbers.get(i));
					buffer.append(",");
					buffer.append(partRevisions.get(i));
					buffer.append(",");
					buffer.append(partIterations.get(i));
					buffer.append(",");
					buffer.append(orgName);
					buffer.append(",");
					buffer.append(partIds.get(i) == null ? "" : partIds.get(i));
					buffer.append(",");
					buffer.append(projName == null ? "" : projName);
					buffer.append(",");
					buffer.append(subclass == null ? "" : subclass);
					buffer.append(",");
					buffer.append(errors.get(i) == null ? "" : errors.get(i));
					buffer.append("\r\n");
				}
			}
			if (buffer.length() > 0) {
				File f = new File(errDir, fileName);
				// Opened in append mode, so rows from all batches accumulate in one file across
				// the run.
				writer = new FileWriter(f, true);
				writer.write(buffer.toString());
			}
		} catch (IOException e) {
			logError("Batch.printSuccessfulBatch(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + fileName);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * print details of the lines in the batch that have a non-empty error message
	 * @param fileName
	 */
	public void printFailedBatch(String fileName) {
		if (errDir == null) {
			return; // folder to store log file does not exist.
		}
		
		FileWriter writer = null;
		try {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < lineNumbers.size(); i++) {
				// add to file only if the error message is not null and is not blank
				if (errors.get(i) != null && !((String)errors.get(i)).trim().equals("") && !"".equals(errors.get(i))) {
					buffer.append("" + lineNumbers.get(i));
					buffer.append(",");
					buffer.append("" + batchId);
					buffer.append(",");
					buffer.append(partNumbers.get(i));
					buffer.append(",");
					buffer.append(partRevisions.get(i));
					buffer.append(",");
					buffer.append(partIterations.get(i));
					buffer.append(",");
					buffer.append(orgName);
					buffer.append(",");
					buffer.append(partIds.get(i) == null ? "" : partIds.get(i));
					buffer.append(",");
					buffer.append(projName == null ? "" : projName);
					buffer.append(",");
					buffer.append(subclass == null ? "" : subclass);
					buffer.append(",");
					buffer.append(errors.get(i) == null ? "" : errors.get(i));
					buffer.append("\r\n");
				}
			}
			if (buffer.length() > 0) {
				logInfo("Printing failed batch to file " + fileName);
				File f = new File(errDir, fileName);
				writer = new FileWriter(f, true);
				writer.write(buffer.toString());
			}
		} catch (IOException e) {
			logError("Batch.printFailedBatch(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + fileName);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * print details of all lines in a batch
	 * use this for a batch that was not atempted at all at the time when we realise we cannot process this batch
	 * @param fileName
	 */
	public void printBatch(String fileName) {
		logInfo("Printing batch to file " + fileName);
		if (errDir == null) {
			return; // folder to store log file does not exist.
		}
		
		FileWriter writer = null;
		try {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < lineNumbers.size(); i++) {
				buffer.append("" + lineNumbers.get(i));
				buffer.append(",");
				buffer.append("" + batchId);
				buffer.append(",");
				buffer.append(partNumbers.get(i));
				buffer.append(",");
				buffer.append(partRevisions.get(i));
				buffer.append(",");
				buffer.append(partIterations.get(i));
				buffer.append(",");
				buffer.append(orgName);
				buffer.append(",");
				buffer.append(partIds.get(i) == null ? "" : partIds.get(i));
				buffer.append(",");
				buffer.append(projName == null ? "" : projName);
				buffer.append(",");
				buffer.append(subclass == null ? "" : subclass);
				buffer.append(",");
				buffer.append(errors.get(i) == null ? "" : errors.get(i));
				buffer.append("\r\n");
			}
			if (buffer.length() > 0) {
				File f = new File(errDir, fileName);
				writer = new FileWriter(f, true);
				writer.write(buffer.toString());
			}
		} catch (IOException e) {
			logError("Batch.printBatch(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + fileName);
				e.printStackTrace();
			}
		}
	}
	
	public void printRow(String fileName, int index) {
		if (errDir == null) {
			return; // folder to store log file does not exist.
		}
		
		FileWriter writer = null;
		try {
			File f = new File(errDir, fileName);
			writer = new FileWriter(f, true);
			
			StringBuffer buffer = new StringBuffer();
			// Unlike the batch printers, this row has no subclass column, so the error is the
			// ninth field.
			buffer.append("" + lineNumbers.get(index));
			buffer.append(",");
			buffer.append("" + batchId);
			buffer.append(",");
			buffer.append(partNumbers.get(index));
			buffer.append(",");
			buffer.append(partRevisions.get(index));
			buffer.append(",");
			buffer.append(partIterations.get(index));
			buffer.append(",");
			buffer.append(orgName);
			buffer.append(",");
			buffer.append(partIds.get(index) == null ? "" : partIds.get(index));
			buffer.append(",");
			buffer.append(projName == null ? "" : projName);
			buffer.append(",");
			buffer.append(errors.get(index) == null ? "" : errors.get(index));
			buffer.append("\r\n");
			writer.write(buffer.toString());
		} catch (IOException e) {
			logError("Batch.printRow(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + fileName);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * print part display identity & persist info.
	 * @param fileName
	 * @param part
	 */
	public void printPart(String fileName, WTPart part) {
		if (errDir == null) {
			return; // folder to store log file does not exist.
		}
		
		FileWriter writer = null;
		try {
	
				File f = new File(errDir, fileName);
				writer = new FileWriter(f, true);
				StringBuffer buffer = new StringBuffer();
				
					buffer.append(IdentityFactory.getDisplayIdentity(part));
					buffer.append(",");
					buffer.append("" + PersistenceHelper.getObjectIdentifier(part));
					buffer.append("\r\n");

				writer.write(buffer.toString());
		} catch (IOException e) {
			logError("Batch.printPart(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + fileName);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * print details parts to be built in the batch
	 * exclude parts whose associated docs have an error
	 * @param fileName
	 */
	public void printToBeBuiltPart(String fileName) {
		logInfo("Printing to be built parts to file " + fileName);
		if (errDir == null) {
			return; // folder to store log file does not exist.
		}
		
		FileWriter writer = null;
		try {
			WTPart part = null;
			for (int i = 0; i < lineNumbers.size(); i++) {
				part = (WTPart)parts.get(i);
				if (part != null) {
					if (!partsInError.contains(part)) {
						// add only if no error messages
						if (writer == null) {
							File f = new File(errDir, fileName);
							writer = new FileWriter(f, true);
						}
						StringBuffer buffer = new StringBuffer();
						buffer.append(IdentityFactory.getDisplayIdentity(part));
						buffer.append(",");
						buffer.append("" + PersistenceHelper.getObjectIdentifier(part));
						buffer.append("\r\n");
						writer.write(buffer.toString());
					}
				}
			}
		} catch (IOException e) {
			logError("Batch.printToBeBuiltPart(String file) exception printing batch");
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				logError("Batch.printFailedBatch(String file) exception printing batch. Filename = " + fileName);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * validate a batch. This is done in a separate step from other batch operations
	 */
	public boolean validateBatch() throws Exception {
		logInfo("Entering PartBatch.validateBatch. validating batch - id " + batchId);
		boolean isValid = true;
		
		// lookup organization
		org = lookupOrganization(orgName);
		// One null part and one error per line keep parts and errors parallel to lineNumbers,
		// which every printer indexes by position.
		if (org == null) {
			for (int i = 0; i < lineNumbers.size(); i++) {
				parts.add(null);
				errors.add("Organization " + orgName + " not found");
			}
			return false;
		}
		
		// lookup project
		proj = null;
		if (projName != null) {
			proj = lookupProject(projName);
			if (proj == null) {
				for (int i = 0; i < lineNumbers.size(); i++) {
					parts.add(null);
					errors.add("Project  " + projName + " not found");
				}
				return false;
			}
		}
		
		// build an array to search for part by part id
		ArrayList list = new ArrayList();
		for (int i = 0; i < partIds.size(); i++) {
			if (partIds.get(i) != null) {
				list.add(partIds.get(i));
			}
		}
		long[] ids = new long[list.size()];
		String[] numbers = new String[partNumbers.size() - list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = (Long)list.get(i);
		}
		int counter = 0;
		for (int i = 0; i < partNumbers.size(); i++) {
			if (partIds.get(i) == null) {
				numbers[counter++] = partNumbers.get(i);
			}
		}
		
		// searching for parts. 
		//1. by id where present
		//2. if id not present, only by the  number
		// weed out incorrect results
		HashMap tempMap = new HashMap();
		Class partClass = WTPart.class;
		if (subclass != null) {
			// subclass must be a fully qualified class name; an unknown name throws
			// ClassNotFoundException out of this method.
			partClass = Class.forName(subclass);
		}
			
		// The resulting condition is (id in ids OR number in numbers) AND latest iteration AND
		// organization of the master. Since only latest iterations come back, a line naming an
		// older iteration never matches.
		QuerySpec spec = new QuerySpec(partClass);
		if (ids.length > 0) {
			SearchCondition cond = new SearchCondition(partClass, "thePersistInfo.theObjectIdentifier.id", ids);
			spec.appendOpenParen();
			spec.appendWhere(cond, 0);
			if (numbers.length > 0) {
				spec.appendOr();
				SearchCondition cond1 = new SearchCondition(partClass, "master>number", 
						numbers, true, false);
				spec.appendWhere(cond1, 0);
			}
			spec.appendCloseParen();
		} else {
			 SearchCondition cond1 = new SearchCondition(partClass, "master>number", 
						numbers, true, false);
				spec.appendWhere(cond1, 0);
		}
		ClassAttribute ca = new ClassAttribute(partClass, "iterationInfo.latest");
		spec.appendAnd();
		spec.appendWhere(new SearchCondition(ca, "TRUE"),0);
		spec.appendAnd();
		spec.appendWhere(new SearchCondition(partClass, "master>organizationReference.key.id", "=", PersistenceHelper.getObjectIdentifier(org).getId()), new int[] { 0 });

		QueryResult qr = PersistenceHelper.manager.find(spec);
		while (qr.hasMoreElements()) {
			WTPart part = (WTPart) qr.nextElement();
			// Results are grouped by master number, so a part found by id is matched to a line
			// only when the line's part number is the same.
			WTHashSet partSet = (WTHashSet) tempMap.get(part.getMaster().getNumber());
			if (partSet == null) {
				partSet = new WTHashSet();
				tempMap.put(part.getMaster().getNumber(), partSet);
			}
			partSet.add(part);
		}
		
		
		for (int i = 0; i < lineNumbers.size(); i++) {
			String partNumber = partNumbers.get(i);
			WTPart part = null;
			
			String error = "";
			Long id = partIds.get(i);
			Long iteration = partIterations.get(i);
			String revision = partRevisions.get(i);
			
			WTHashSet partSet = (WTHashSet) tempMap.get(partNumber);
			if (partSet != null) {
				Iterator partIterator = partSet.persistableIterator(partClass, true);
				while (partIterator.hasNext()) {
					WTPart p = (WTPart) partIterator.next();
					Long partId = PersistenceHelper.getObjectIdentifier(p).getId();
					String version = VersionControlHelper.getVersionIdentifier(p).getSeries().getValue();
					String iter = VersionControlHelper.getIterationIdentifier(p).getValue();
					// The iteration was parsed to a Long, so a leading zero is dropped before this
					// string compare: "01" in the file matches iteration "1".
					if (version.equals(revision) && iter.equals("" + iteration)) {
						// Without a project, the part must not live in a project container; with
						// one, its container must be exactly that project.
						if ((id == null || id.equals(partId)) 
								&& ((projName == null && !EPMContainerHelper.isProject(p.getContainerReference())) 
										|| (proj != null && ObjectReference.newObjectReference(proj).equals(p.getContainerReference())))) {
							// found
							part = p;
							break;
						}
					}
				}
				
				if (part == null) {
					// not found
					error = "matching version/iteration not found ";
					
					if (id != null) {
						error = error + " OR part Id may not be matching ";
					}
					if (projName != null) {
						error = error + " OR part may not be in project " + projName;
					}
					isValid = false;
				} else {
					// check if checked out or owned
			    	if (WorkInProgressHelper.isCheckedOut(part)) {
			    		error = "Part is checked out";
			    		isValid = false;
			    	} else if (OwnershipHelper.isOwned(part)) {
						error = "The part is not in shared folder";
						isValid = false;
			    	}
				}
			} else {
				// not found
				error = "User does not have access to part OR part may not be latest iteration OR part may exist in different organization OR part subclass may be different";
				isValid = false;
			}
			// An empty error string marks a line as passing. partsInError only ever holds found
			// parts, so lines with a null part are filtered by the null check instead.
			parts.add(part);
			errors.add(error);
			if (!"".equals(error) && part != null) {
				partsInError.add(part);
			}
		}
		
		WTHashSet allParts = new WTHashSet();
		Iterator iterator = parts.iterator();
		while (iterator.hasNext()) {
			WTPart part = (WTPart) iterator.next();
			if (part != null && !partsInError.contains(part))
				allParts.add(part);
		}
		
		// find docs associated with part
		part2Doc = new WTKeyedHashMap();
		if (!allParts.isEmpty()) {
			WTCollection parts2Build = new WTHashSet();
			try {

				// If the bulk lookup fails, rules are fetched per part, so a failing part is
				// marked in error without losing the others.
				parts2Build = BuildHelper.service.getRulesToBeBuiltForSources(allParts, CollectionsHelper.EMPTY_COLLECTION, true);
			} catch (WTException e) {
				//find doc to be built for individual parts
				for (int i = 0; i < lineNumbers.size(); i++) {
					WTPart part = (WTPart) parts.get(i);
					if (part != null && !partsInError.contains(part)) {
						try {
							WTCollection nextSet = BuildHelper.service.getRulesToBeBuiltForSources(new WTHashSet(Arrays.asList(new WTPart[] { part } )), CollectionsHelper.EMPTY_COLLECTION, true);
								parts2Build.addAll(nextSet);
						} catch (WTException e1) {
							e1.printStackTrace();
							errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + e1.getLocalizedMessage() : e1.getLocalizedMessage());
							isValid = false;
							partsInError.add(part);
						}
					}
				}
			}
			
			iterator = parts2Build.persistableIterator();
			while (iterator.hasNext()) {
				// part2Doc maps each build target part to the set of its source documents.
				EPMBuildRule rule = (EPMBuildRule) iterator.next();
				EPMDocument doc = (EPMDocument) rule.getBuildSource();
				WTPart part = (WTPart) rule.getBuildTarget();
				
				WTHashSet docs = (WTHashSet) part2Doc.get(part);
				if (docs == null) {
					docs = new WTHashSet();
					part2Doc.put(part, docs);
				}
				docs.add(doc);
			}
			
			// do the validation of doc
			for (int i = 0; i < lineNumbers.size(); i++) {
				WTPart part = (WTPart) parts.get(i);
				if (part != null) {
					if (partsInError.contains(part)) {
						// already in error. We don't want to go ahead and build this part
						isValid = false;
						part2Doc.remove(part);
						continue;
					
					} else if (builtParts.contains(part)) {
						// this part is already built by another batch. So we want to not build this part now
						errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + "part is already built. " + IdentityFactory.getDisplayIdentity(part) : "part is already built. " + IdentityFactory.getDisplayIdentity(part));
						isValid = false;
						part2Doc.remove(part);
						partsInError.add(part);
					} 
					
					WTCollection docs = (WTCollection) part2Doc.get(part);
					if (docs != null) {
						Iterator docIterator = docs.persistableIterator();
						while (docIterator.hasNext()) {
							EPMDocument doc = (EPMDocument) docIterator.next();
							if (WorkInProgressHelper.isCheckedOut(doc)) {
								// one doc checked out should mark the part as invalid for building
								errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + "Document associated to part is checked out " + 
										IdentityFactory.getDisplayIdentity(part) + " doc = " + IdentityFactory.getDisplayIdentity(doc) : 
											"Document associated to part is checked out " + IdentityFactory.getDisplayIdentity(part) + " doc = " + IdentityFactory.getDisplayIdentity(doc));
								isValid = false;
								part2Doc.remove(part);
								partsInError.add(part);
								// continue resumes the document loop, not the line loop, so each
								// failing document of the part adds its own message.
								continue;
							} else if (OwnershipHelper.isOwned(doc)) {
								// one doc not in a shared folder should mark the part as invalid for building
								errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + "Document associated to part is not in shared folder " + 
										IdentityFactory.getDisplayIdentity(part) + " doc = " + IdentityFactory.getDisplayIdentity(doc) : 
											"Document associated to part is not in shared folder " + IdentityFactory.getDisplayIdentity(part) + " doc = " + IdentityFactory.getDisplayIdentity(doc));
								isValid = false;
								part2Doc.remove(part);
								partsInError.add(part);
								continue;
							} else if (!doc.isVerified()) {
								// the part cannot be built if an associated doc is not verified. 
								errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + "Document associated to part is unverified " + 
										IdentityFactory.getDisplayIdentity(part) + " doc = " + IdentityFactory.getDisplayIdentity(doc) : 
											"Document associated to part is unverified " + IdentityFactory.getDisplayIdentity(part) + " doc = " + IdentityFactory.getDisplayIdentity(doc));
								isValid = false;
								part2Doc.remove(part);
								partsInError.add(part);
								continue;
							}
						}
					} else {
						// no build sources found for the part
						errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + 
								"part can not be built - see method server logs for more details. " :
									"part can not be built - see method server logs for more details. ");

						isValid = false;
						part2Doc.remove(part);
						partsInError.add(part);
					}
					
				} 
			}
		}
		
		logInfo("Leaving PartBatch.validateBatch. Valid batch: " + isValid);
		return isValid;
	}
	
	
	public void build(boolean batchSuccess) throws Exception {
		logInfo("Entering PartBatch.build with batch id = " + batchId);
		logInfo("Parts = " + parts);
		logInfo("Line numbers = " + lineNumbers);
		logInfo("part2Doc = " + part2Doc);
		
		WTHashSet allParts = new WTHashSet();
		// Only parts that passed validation remain keys of part2Doc, so this is the set to build.
		// After cleanup it is empty and build does nothing.
		allParts.addAll(part2Doc.wtKeySet());
		logInfo("allParts = " + allParts);
		
		if (!allParts.isEmpty()) {
			// get configSpec for the proj
			ConfigSpec configSpec = getConfigSpec(proj);

			WTHashSet builtTargetsSet = new WTHashSet();
			Transaction trx = null;
			try {
				trx = new Transaction();
				trx.start();

				if (batchSuccess) {
					// checkout parts to build 
					// folder to checkout to
					Folder folder = WorkInProgressHelper.service.getCheckoutFolder();
					
					// call checkout for the whole set. If it fails, the exception is not caught here
						
					WTValuedHashMap checkoutMap = null;
					// A checkout failure is not caught here; it leaves the try, the finally rolls
					// back and the failed lines are printed.
					checkoutMap = checkout((Workable[]) allParts.toArray(new Workable[0]), " parts ", folder, false);
			    	
			    	try {
			    		// delete buildable links of the working copies
			    		WTCollection usageLinks = BuildServiceUtility.expand(checkoutMap.wtValues(), BuildableLink.class, "thePersistable", null, true, true);
			    		PersistenceHelper.manager.delete(new WTHashSet(usageLinks));

			    		// get obsolete links for the parts checked out
			    		WTKeyedMap deletedLinks = WTPartBuildHelper.service.getDeletedBuildReferences2(checkoutMap.wtValues());
		    			
			    		// expand to get individual links out of the wtcollection for all parts
		    			WTHashSet set = new WTHashSet();
		    			Iterator iterator = deletedLinks.wtKeySet().persistableIterator();
		    			while (iterator.hasNext()) {
		    				set.addAll((WTCollection)deletedLinks.get((WTPart)iterator.next()));
		    			}
			    		PersistenceHelper.manager.delete(set);
			    		
			    		// build 
			    		WTValuedMap curResult1 = BuildHelper.service.buildTarget(checkoutMap.wtValues(), configSpec);
						builtTargetsSet.addAll(WorkInProgressHelper.service.checkin(curResult1.wtValues(), "Build By utility - BulkPartBuild"));
						
						// All parts built successfully. So print all as complete
			    		printSuccessfulBatch(successFileName);

						// commit transaction
						trx.commit();
						trx = null;
					} catch (WTException e) {
						e.printStackTrace();
						logInfo(e.getMessage());
						// build individual parts
						logInfo("Error occurred while building the batch. Building the parts individually. batch id " + getBatchId());
						
						// Rolling back undoes the whole batch, including the bulk checkout. trx is
						// then null, so the per-part builds below run outside any transaction and
						// the finally block does not roll them back.
						trx.rollback();
						trx = null;
						
						// checkout parts to build individually
						WTHashSet individualPartSet = new WTHashSet();
						// Walks every line by position so that i also indexes errors and the
						// printed row; lines without a part are skipped.
						for (int i = 0; i < parts.size(); i++) {
							try {
								WTPart part = (WTPart) parts.get(i);
								
								if (part != null && !partsInError.contains(part)) {
									individualPartSet = new WTHashSet();
									checkoutMap = checkout((Workable[]) new WTPart[] { part }, " parts ", folder, false);
									individualPartSet = new WTHashSet(checkoutMap.wtValues());
									
						    		// delete usage links
						    		WTCollection usageLinks = BuildServiceUtility.expand(individualPartSet, BuildableLink.class, "thePersistable", null, true, true);
						    		PersistenceHelper.manager.delete(new WTHashSet(usageLinks));
	
						    		// get obsolete links for the parts checked out
						    		WTKeyedMap deletedLinks = WTPartBuildHelper.service.getDeletedBuildReferences2(individualPartSet);
					    			
						    		// expand to get individual links out of the wtcollection for all parts
					    			WTHashSet set = new WTHashSet();
					    			Iterator iterator = deletedLinks.wtKeySet().persistableIterator();
					    			while (iterator.hasNext()) {
					    				set.addAll((WTCollection)deletedLinks.get((WTPart)iterator.next()));
					    			}
						    		PersistenceHelper.manager.delete(set);

									
									// build
									WTValuedMap curResult1 = BuildHelper.service.buildTarget(individualPartSet, configSpec);
									builtTargetsSet.addAll(WorkInProgressHelper.service.checkin(curResult1.wtValues(), "Build By utility - BuildAssociatedPart"));

									// mark row as successful
									printRow(successFileName, i);
								}
							} catch (WTException e2) {
								e2.printStackTrace();
								logInfo(e2.getMessage());
								errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + e2.getLocalizedMessage() : e2.getLocalizedMessage());
								logInfo("Number in catch: " + partNumbers.get(i));
								// Since the part build was a failure, let's undo the checkout
								WorkInProgressHelper.service.undoCheckouts(individualPartSet);
							} catch (Exception e2) {
								e2.printStackTrace();
								logInfo(e2.getLocalizedMessage());
								errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + e2.getLocalizedMessage() : e2.getLocalizedMessage());
								// Since the part build was a failure, let's undo the checkout
								WorkInProgressHelper.service.undoCheckouts(individualPartSet);
							}
						}
					}
				} else {
					// Without checkout the targets are built in place. On failure only lines whose
					// error is still empty are retried, one part at a time.
					try {
						// part build without checking out parts and docs 
						builtTargetsSet.addAll(BuildHelper.service.buildTarget(allParts, configSpec).wtValues());

						// All parts built successfully. So print all as complete
						printSuccessfulBatch(successFileName);
						
						// commit transaction
						trx.commit();
						trx = null;
					} catch (WTException e) {
						e.printStackTrace();
						logInfo(e.getMessage());
						logInfo("Error occurred while building the batch. Building the parts individually. batch id " + getBatchId());
						
						trx.rollback();
						trx = null;
						
						// build the parts without errors individually
						for (int i = 0; i < parts.size(); i++) {
							if (errors.get(i) == null || "".equals(errors.get(i))) {
								WTPart part = (WTPart) parts.get(i);
								if (part != null) {
									try {
										builtTargetsSet.add(BuildHelper.service.buildTarget(part, configSpec));
										printRow(successFileName, i);
									} catch (WTException e2) {
										e2.printStackTrace();
										logInfo(e2.getMessage());
										errors.set(i, errors.get(i) != null ? errors.get(i) + ", " + e2.getLocalizedMessage() : e2.getLocalizedMessage());
									}
								}
							}
						}
					}
				}
				
				// builtParts receives the objects returned by checkin or buildTarget, and later
				// batches compare their found parts against this set.
				if (!builtTargetsSet.isEmpty()) {
					// Add built parts to global set. We cannot build them again that way
					builtParts.addAll(builtTargetsSet);
					Iterator iterator = builtTargetsSet.persistableIterator();
					while (iterator.hasNext()) {
						WTPart part = (WTPart) iterator.next();
						printPart(builtTargetsFileName, part);
					}
					EPMOperationWrapper.publishViewablesForDocs(new WTArrayList(builtTargetsSet));
				}
			} finally {
				// trx is still set only when an exception escaped before the commit or the
				// rollback in a catch block.
				if (trx != null) {
					trx.rollback();
				}
				
				// record batches that could not be built
				printFailedBatch(failedFileName);
			}
		}
		logInfo("Leaving PartBatch.build");
	}

	/**
	 * Drops the build map; a build after this builds nothing.
	 */
	public void cleanup() {
		part2Doc = new WTKeyedHashMap();	
	}

	/**
	 * build passes these names to the printers, which resolve them under the log directory, so set
	 * them before build.
	 */
	public void setFiles(String successFileName, String failedFileName, String builtTargetsFileName) {
		this.successFileName = successFileName;
		this.failedFileName = failedFileName;
		this.builtTargetsFileName = builtTargetsFileName;
	}
	
	/**
	 * When projName is set, proj must be set too. A project build uses a sandbox config spec on
	 * its container, otherwise the plain EPM spec; both are filtered with NO_WORKING.
	 */
	private ConfigSpec getConfigSpec(Project2 proj) throws WTException {
		ConfigSpec configSpec = null;
		if (projName != null) {
			try {
				configSpec = SandboxConfigSpec.newSandboxConfigSpec(proj.getContainerReference(), true, false, null, 
						new EPMConfigSpecFilter(EPMDocConfigSpec.newEPMDocConfigSpec(),
								EPMFilters.NO_WORKING));
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}
		} else {
			configSpec = new EPMConfigSpecFilter(
					EPMDocConfigSpec.newEPMDocConfigSpec(),
					EPMFilters.NO_WORKING);
		}
		return configSpec;
	} 
	
	/**
	 * Returns the first organization with exactly that name, or null when none exists.
	 */
	public static WTOrganization lookupOrganization(String organizationName) throws WTException {
		QuerySpec qs = new QuerySpec(WTOrganization.class);
		qs.appendWhere(new SearchCondition(WTOrganization.class, "name", "=", organizationName), new int[] { 0 });
		QueryResult queryResult = PersistenceHelper.manager.find(qs);
		if (queryResult.hasMoreElements()) {
			WTOrganization organization = (WTOrganization) queryResult.nextElement();
			return organization;
		}
		return null;
	}

	/**
	 * Returns the first project whose container name matches exactly, or null when none exists.
	 */
	public static Project2 lookupProject(String projName) throws WTException {
		QuerySpec qs = new QuerySpec(Project2.class);
		qs.appendWhere(new SearchCondition(Project2.class,
				"containerInfo.name", "=", projName), new int[] { 0 });
		QueryResult queryResult = PersistenceHelper.manager.find(qs);
		if (queryResult.hasMoreElements()) {
			Project2 proj = (Project2) queryResult.nextElement();
			return proj;
		}
		return null;
	}
	
	/**
	 * checks out all objects in the array to the folder specified.
	 * 
	 * @param checkoutObjects
	 *            the objects that are to be checked out. The resulting
	 *            working copies are stored as values in the resulting
	 *            Map, keyed by the originals.
	 * @param folder
	 *            the folder in which the working copies are placed.
	 * @throws WTException
	 * @throws WTPropertyVetoException
	 */
	public static WTValuedHashMap checkout(Workable[] checkoutObjects,
			String checkoutNote, Folder folder, boolean sandboxHaltOnConflict) throws WTException, WTPropertyVetoException {
		WTArrayList list = new WTArrayList(Arrays.asList(checkoutObjects));
		WTCollection col = WorkInProgressHelper.service.checkout(list, folder, "Build By utility - BulkPartBuild", sandboxHaltOnConflict);
		WTValuedHashMap map = new WTValuedHashMap();
		for (Iterator iter = col.persistableIterator(); iter.hasNext();) {
			CheckoutLink ch = (CheckoutLink) iter.next();
			Workable wc = ch.getWorkingCopy();
			map.put(ch.getOriginalCopy(), wc);
		}
		return map;
	}
	
	
}
