/*
 * Rebuilds the table that maps Pro/E parameter names to IBA attribute definitions, starting from
 * the iba.properties file under wt.home. main checks the arguments, confirms the caller is an
 * administrator, asks for a y/n answer, and loads the file into a map from definition reference to
 * parameter name. It then sends that map to the nested Server class, either directly or through
 * RemoteMethodServer. Inside one transaction, Server deletes every EPMParameterMap row and inserts
 * new rows for IBA values held by PROE-authored documents and by their member and reference links.
 * Output goes to stdout on the client and back as status feedback on the server.
 */
package wt.epm.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import wt.admin.AdministrativeDomainHelper;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.attributes.EPMParameterMap;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.feedback.StatusFeedback;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.definition.litedefinition.IBAUtility;
import wt.iba.value.AbstractValue;
import wt.iba.value.BooleanValue;
import wt.iba.value.FloatValue;
import wt.iba.value.IntegerValue;
import wt.iba.value.RatioValue;
import wt.iba.value.StringValue;
import wt.iba.value.TimestampValue;
import wt.iba.value.URLValue;
import wt.iba.value.UnitValue;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.pom.Transaction;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class CreateParameterMapMigrator {

	/**
	 * Set only by the -verbose/-v argument in main; gates the non-override print paths.
	 */
	private static boolean VERBOSE=false;
	
	public static void main(String args[]) {
		
		if (args.length == 1) {
			// Arguments are compared in upper case, so -v, -V, -verbose and -VERBOSE all switch
			// verbose mode on.
			if ("-VERBOSE".equals(args[0].toUpperCase())|| "-V".equals(args[0].toUpperCase())) {
				VERBOSE=true;
				printFromClient("Verbose mode on");
			} else if ("-HELP".equals(args[0].toUpperCase())|| "-H".equals(args[0].toUpperCase())) {
				usage();
				propertiesFileHelp();
				System.exit(0);
			} else {
				printFromClient("Unknown argument: " + args[0]+ " See the usage", true);
				usage();
				System.exit(-1);
			}
		} else if (args.length > 1) {
			printFromClient("Unknown arguments: found " + args.length	+ " arguments. See the usage", true);
			usage();
			System.exit(-1);
		}
		
		try {
			// Checked here so the user is refused before the confirmation prompt;
			// Server.addParameterMaps checks again on the server side.
			if(!checkPrincipal()){
				printFromClient("The user is not an Administrator.",true);
				System.exit(-1);
			}
		} catch (WTException e) {
			printFromClient("Unkown User",true);
			e.printStackTrace();
			System.exit(-1);
		} 

		print("\n\nThis migrator will delete all the existing Pro/E Parameter name to IBA mappings in the system (i.e.EPMParameterMap table) "
				+ "\nDo you want to continue (y/n):",true);
		
		DataInputStream din = new DataInputStream(new BufferedInputStream(System.in));
		String	 readLine = null;
		try	{
			readLine = din.readLine();
			// Keeps asking until the answer is y or n in either case; only an explicit n exits
			// before anything is changed.
			while(!"Y".equals(readLine.toUpperCase()) && !"N".equals(readLine.toUpperCase())) {
				printFromClient("\nEnter either y|Y or n|N \n",true);
				readLine = din.readLine();
			}
			if(	"N".equals(readLine.toUpperCase())) {
				System.exit(0);	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Map predef = null;
		int[] rows = null;
		try {		
			predef = loadIBAProperties();
		} catch (Exception e) {
			printFromClient("Unable to load IBA properties ",true);
			e.printStackTrace();
			System.exit(-1);
		}
		
		// An empty map means every entry was blank or named an unknown IBA; the tool exits before
		// the delete step, so existing rows stay in place.
		if(predef.isEmpty())
		{
			printFromClient("WARNING: iba.properties does not have any mapped parameters. No EPMParameterMap rows created.",true);
			System.exit(0);
		}
		
		try {
			rows = addParameterMaps(predef);
		} catch (Exception e) {
			printFromClient("Unable to add Parameter Map",true);
			e.printStackTrace();
			System.exit(-1);
		}
		
		// Index 0 counts document rows, 1 counts EPMMemberLink rows and 2 counts EPMReferenceLink
		// rows, matching the order Server.addParameterMaps fills them.
		printFromClient("Inserted "+ rows[0] + " rows of IBA - Parameter map for CAD documents.",true);
		printFromClient("Inserted "+ rows[1] + " rows of IBA - Parameter map for dependency link.",true);
		printFromClient("Inserted "+ rows[2] + " rows of IBA - Parameter map for reference link.",true);
		
		System.exit(0);
	}

 	/**
 	 * Returns a map keyed by the AttributeDefinitionReference of each IBA named in a property
 	 * value, with the property key (the parameter name) as the value. If two parameter names point
 	 * to the same IBA, only the one put last survives.
 	 */
 	private static Map loadIBAProperties() throws WTException 
	{
		Map mapProperty = null;
		FileInputStream fin = null;
		try {
			WTProperties wtProps = WTProperties.getLocalProperties();
			String wtHome = wtProps.getProperty("wt.home");
			String iba_file_path = wtHome+ File.separator + "codebase" 	+ File.separator + "com" 	+ File.separator + "ptc" 	+ File.separator + "prowt" 
				+ File.separator + "proesvcs" + File.separator + "util" + File.separator+ "iba.properties";;
			printFromClient("Loading mappings from file " + iba_file_path);
			fin = new FileInputStream(iba_file_path);
			Properties props = new Properties();
			props.load(fin);
			printFromClient("\nLoaded Key/Value pairs. \n");
			mapProperty = new HashMap();
			Enumeration keyEnum = props.keys();
			printFromClient("Following Parameter name to IBA name mappings found:");
			while (keyEnum.hasMoreElements()) {
				String key = (String) keyEnum.nextElement();
				String value = props.getProperty(key).trim();
				AbstractAttributeDefinition attrDef = null;
				// Entries whose value is blank are skipped without a warning; only non-blank
				// values are resolved to definitions.
				if (value != null && value.length()>0) {
					print(key +" -- mapped to -- "+ value);
					attrDef = checkDefinition(toInternalHid(value));
					if (attrDef != null) {
						mapProperty.put(
								attrDef.getAttributeDefinitionReference(),
								key);
					} else {
						printFromClient("WARNING: IBA \"" + value + "\" does not exists. Ignored.",true);
					}
				}
			}
		} catch (IOException ex) {
			throw new WTException(ex);
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				throw new WTException(e);
			}
		}
		return mapProperty;
	} 
 	
 	/**
 	 * Turns the external IBA path into a hierarchy ID by replacing '|' with '/' before the lookup,
 	 * so "a|b" is looked up as "a/b".
 	 */
 	private static String toInternalHid(String externalId)
	{
		return IBAUtility
				.numericID(externalId.replace('|', '/'));
	}

 	/**
 	 * Looks up the attribute definition whose hierarchyID equals the given value. It returns null
 	 * both when nothing matches and when more than one definition matches, and loadIBAProperties
 	 * treats both cases as a missing IBA.
 	 */
 	private static AbstractAttributeDefinition checkDefinition(String hid)
			throws WTException {
		QuerySpec qs = new QuerySpec();
		int attrDefIdx = qs.addClassList(
				AbstractAttributeDefinition.class, true);
		SearchCondition sc = new SearchCondition(
				AbstractAttributeDefinition.class,
				"hierarchyID",
				"=", hid);

		qs.appendWhere(sc, new int[] { attrDefIdx });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		AbstractAttributeDefinition result = null;
		if (qr.hasMoreElements()) {
			Object[] temp = (Object[]) qr.nextElement();
			if (qr.size()==1) {
				result = (AbstractAttributeDefinition) temp[0];
			}
		}
		return result;
	}
	
	/**
	 * Always printed, because override is true, whatever the verbose setting.
	 */
	private static void usage() {

		StringBuffer help = new StringBuffer("\n");
		help.append("MIGRATOR:");
		help.append("\n");
		help.append("\n");
		help.append("Usage: windchill wt.epm.util.CreateParameterMap [-verbose or -v] | [-help or -h]");
		help.append("\n");
		help.append("-verbose: To run the migrator in Verbose mode");
		help.append("\n");
		help.append("-help: Help for the migrator");
		help.append("\n");
		help.append("\n");
		help.append("This migrator checks for a property file \"iba.properties\" under \"<WT_HOME>\\codebase\\com\\ptc\\prowt\\proesvcs\\util\\");
		help.append("\n");
		help.append("\n");
		help.append("WARNING: This migrator will delete all the existing Pro/E Parameter name to IBA mappings in the system (i.e.EPMParameterMap table). Before using the migrator, create a key/value pair for each entry in properties file if you want some or all of the previous entries to be created again.");
		help.append("\n");
		help.append("\n");

		printFromClient(help.toString(), true);

	}

	private static void propertiesFileHelp() {

		StringBuffer help = new StringBuffer("\n");

		help.append("PROPERTIES FILE:");
		help.append("\n");
		help.append("\n");
		help.append("This migrator creates ParamerterMap for EPMDocument, EPMMemberLink and EPMReferenceLink objects whose Authoring Application is PROE.");
		help.append("\n");
		help.append("This migrator uses a property file \"<WT_HOME>\\codebase\\com\\ptc\\prowt\\proesvcs\\util\\iba.properties\"");
		help.append("\n");
		help.append("\n");
		help.append("The file iba.properties should contain the attribute mappings for Pro/E designated parameters and Windchill IBA's");
		help.append("\n");
		help.append("\n");
		help.append("For the format of the property file see the documentation in the file");
		help.append("\n");
		help.append("\n");

		printFromClient(help.toString(), true);
	}

	/**
	 * Writes straight to the local stdout when verbose mode is on or override is set.
	 */
	private static void printFromClient(String string, boolean override) {
		if (VERBOSE||override) {
			System.out.println(string);
		}
	}

	/**
	 * Unlike the two-argument form, this goes through print, which on a client forwards the
	 * message to the server.
	 */
	private static void printFromClient(String string) {
		print(string, false);
	}

	private static boolean runningOnServer() {
		return RemoteMethodServer.ServerFlag;
	}
	
	/**
	 * When run inside the method server it calls Server directly; otherwise it invokes
	 * Server.addParameterMaps remotely by name. Exceptions from the remote call are rethrown as
	 * WTException or RemoteException when they already are one, and wrapped in WTException
	 * otherwise.
	 */
	public static int[] addParameterMaps(Map predef)
	throws wt.util.WTException, java.rmi.RemoteException {
		int rows[] = null;
		if (RemoteMethodServer.ServerFlag) {
			rows = Server.addParameterMaps(predef);
		} else {
			Class argTypes[] = { java.util.Map.class };
			Object args[] = { predef };
			try {
				rows = (int[]) RemoteMethodServer.getDefault().invoke(
						"addParameterMaps", SERVER_CLASS, null, argTypes,
						args);
			} catch (Exception e) {
				if (e instanceof wt.util.WTException)
					throw (wt.util.WTException) e;
				if (e instanceof java.rmi.RemoteException)
					throw (java.rmi.RemoteException) e;
				throw new wt.util.WTException(e);
			}
		}
		return rows;
	}
	
	private static void print(String s) {
		print(s,false,VERBOSE);
	}
	
	private static void print(String s,boolean override) {
		print(s,override,VERBOSE);
	}
	
	/**
	 * Both branches end up in Server.print. On a client the call is remote and any failure is only
	 * printed, so a lost message never stops the migration.
	 */
	public static void print(String s,boolean override, boolean printOut)
	{
		if(RemoteMethodServer.ServerFlag)
		{
			Server.print(s,override,printOut);
		}
		else
		{
			// The argument types must be Boolean.class to match Server.print(String, Boolean,
			// Boolean); the boolean arguments are autoboxed to fill the Object array.
			Class argTypes[] = {String.class,Boolean.class,Boolean.class};
			Object args[] = {s,override,printOut};
			try
			{
				RemoteMethodServer.getDefault().invoke("print", 
					SERVER_CLASS, null, argTypes, args);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * On the server, print accumulates text and println sends the accumulated text plus the
	 * message as one StatusFeedback through the current MethodContext, then clears the buffer. On
	 * a client, both go directly to System.out.
	 */
	protected static class ClientStreamPrinter{
		private StringBuffer buffer = new StringBuffer();
		
		public void print(String msg) {
			if(runningOnServer()) {
				buffer.append(msg);
			} else {
				System.out.print(msg);
			}
		}
		
		public void println(String msg) {
			if(runningOnServer()) {
				MethodContext.getContext().sendFeedback(
						new StatusFeedback(buffer.toString()+msg));
				buffer.setLength(0);
			} else {
				System.out.println(msg);
			}
		}
		
		/**
		 * Captures the stack trace as text so that it can follow the same feedback path as
		 * ordinary messages.
		 */
		public void printStackTrace(Throwable t) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t.printStackTrace(new PrintStream(bos));
			this.println(bos.toString());
		}
	}
	
	private static ClientStreamPrinter clientStream = new ClientStreamPrinter();
	
	/**
	 * Returns true only if the session principal is a member of the administrative domain's admin
	 * group.
	 */
	private static boolean checkPrincipal() throws WTException {
		WTPrincipal principal = SessionHelper.manager.getPrincipal();
		WTGroup group = OrganizationServicesHelper.manager
				.getGroup(AdministrativeDomainHelper.ADMIN_GROUP_NAME);
		if (OrganizationServicesHelper.manager
				.isMember(group, principal))
			return true;
		else
			return false;

	}
	
	/**
	 * Binary name of the nested Server class, used by RemoteMethodServer.invoke to find the target
	 * methods.
	 */
	private static final String SERVER_CLASS =
	    CreateParameterMapMigrator.class.getName() + "$Server";
	
	public static class Server implements RemoteAccess
	  {
	    static final boolean SERVER = RemoteMethodServer.ServerFlag;
	    
	    /**
	     * Inserts the whole set in one PersistenceServerHelper call instead of one row at a time.
	     */
	    private static void createMap(WTSet wtset) throws WTException
	    {
	    	PersistenceServerHelper.manager.insert(wtset);
	    }
	    
	    public static void print(String s, Boolean override, Boolean printOut)
		{
		
			if(printOut || override)
			{
				clientStream.println(s);
			}
		}
	    
	    public static void print(String s, Boolean override)
		{
			print(s,override,Boolean.TRUE);
		}
	    
	    /**
	     * Rechecks admin rights on the server because this public method can be invoked remotely
	     * without going through main.
	     */
	    public static int[] addParameterMaps(Map predef) throws WTException
	    {
	    	int[] rows = new int[3];
	    	rows[0] = 0;
	    	rows[1] = 0;
	    	rows[2] = 0;
	    	
	    	if(!checkPrincipal()){
				throw new WTException("The user is not an Administrator.");
			}
	    	Transaction ta = null;

			// The delete and all the inserts share one transaction. ta is set to null only after
			// commit, so any exception, checked or not, leaves ta non-null and the finally block
			// rolls back, which also restores the deleted rows.
			try {
				ta = new Transaction();
				ta.start();
				
				print("\nWARNING: About to delete all the rows in EPMParameterMap table and create new entries as per iba.properties entries.\n",Boolean.TRUE);

				try {
					DeleteBatchSpec bSpec = new DeleteBatchSpec();
					bSpec.setTarget(new ClassTableExpression(
							EPMParameterMap.class));
					int rowsDeleted = PersistenceServerHelper.manager
							.execute(bSpec);
					print("Deleted " + rowsDeleted
							+ " rows from EPMParameterMap table",Boolean.TRUE);
				} catch (WTException e) {
					e.printStackTrace();
					throw e;
				} catch (WTPropertyVetoException e) {
					throw new WTException(e);
				}
				
				// get a List of EPMDocument IDs that are authored by CAD APP PROE
				QuerySpec qspecPro = new QuerySpec();
				int idx_c = qspecPro.appendClassList(EPMDocumentMaster.class,
						false);
				int idx_d = qspecPro.appendClassList(EPMDocument.class, false);

				qspecPro.appendSelect(new ClassAttribute(EPMDocument.class,
						"thePersistInfo.theObjectIdentifier.id"), false);

				SearchCondition sc = new SearchCondition(
						EPMDocumentMaster.class, "authoringApplication",
						"=", "PROE");
				qspecPro.appendWhere(sc, idx_c);

				qspecPro.appendAnd();

				sc = new SearchCondition(EPMDocument.class,
						"masterReference.key.id", EPMDocumentMaster.class,
						"thePersistInfo.theObjectIdentifier.id");
				qspecPro.appendWhere(sc, idx_d, idx_c);

				QueryResult qr = PersistenceHelper.manager.find(qspecPro);
								
				int totalSize = qr.size();
				// Splits the IDs into batches of 1000 to bound the size of the ID lists in the
				// follow-up queries. Example: 2500 results give loopSize 3 with batches of 1000,
				// 1000 and 500; 0 results give loopSize 0, so nothing is inserted after the
				// delete.
				int loopSize = totalSize % 1000 == 0 ? totalSize / 1000
						: (totalSize / 1000) + 1;
				long docIDs[] = null;

				if (totalSize >= 1000) {
					docIDs = new long[1000];
				} else {
					docIDs = new long[totalSize];
				}

				for (int x = 0; x < loopSize; x++) {
					int ii = 1000;
					// Full batches reuse the same array and overwrite all 1000 slots. The final
					// short batch gets a new array of exactly the remainder size, so no stale IDs
					// from the previous batch are passed on.
					if (x == loopSize - 1 && totalSize % 1000 != 0) {
						ii = totalSize % 1000;
						docIDs = new long[ii];
					}
					for (int i = 0; i < ii; i++) {
						Object[] temp = (Object[]) qr.nextElement();
						if (temp.length == 1) {
							docIDs[i] = ((Number) temp[0]).longValue();
						}
					}
					// For each batch of IDs, it adds rows for the documents' own IBA values and
					// then for values held by links whose role A is one of those documents.
					rows[0] = rows[0] + addDocParameterMap(docIDs, predef);
					rows[1] = rows[1]
							+ addLinkParameterMap(EPMMemberLink.class, docIDs, predef);
					rows[2] = rows[2]
							+ addLinkParameterMap(EPMReferenceLink.class, docIDs,
									predef);					
				}
				ta.commit();
				ta = null;
			} catch (WTException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (ta != null) {
					ta.rollback();
				}
			}
			return rows;
	    }
	    
	    /**
	     * Uses the ID array as a set condition on the value's holder ID, which finds every IBA
	     * value held by any document in the batch.
	     */
	    private static int addDocParameterMap(long docID[],
				Map predef) throws WTException {
			int r = 0;
			QuerySpec spec = new QuerySpec();
			int i = spec.addClassList(AbstractValue.class, true);
			SearchCondition sc = new SearchCondition(AbstractValue.class,
					"theIBAHolderReference.key.id", docID);
			spec.appendWhere(sc, new int[] { i });
			QueryResult qs = PersistenceHelper.manager.find(spec);
			r = r + makeParameterMaps(qs, predef);

			return r;
		}

		/**
		 * Joins IBA values to links of the given class by holder ID and keeps only links whose
		 * roleA ID is in the batch. The values found are the ones held by the links, not by the
		 * documents.
		 */
		private static int addLinkParameterMap(Class clz, long docID[],
				Map predef) throws WTException {
			int r = 0;
			QuerySpec spec = new QuerySpec();
			int i = spec.appendClassList(AbstractValue.class, true);
			int j = spec.appendClassList(clz, false);
			SearchCondition sc = new SearchCondition(AbstractValue.class,
					"theIBAHolderReference.key.id", clz,
					"thePersistInfo.theObjectIdentifier.id");
			spec.appendWhere(sc, i, j);
			spec.appendAnd();
			sc = new SearchCondition(clz, "roleAObjectRef.key.id", docID);
			spec.appendWhere(sc, j);
			QueryResult qs = PersistenceHelper.manager.find(spec);
			r = r + makeParameterMaps(qs, predef);
			return r;
		}
	    
	    /**
	     * Each value's definition reference is looked up in predef, and a map row is built only
	     * when some parameter name is mapped to that IBA. Values of unmapped IBAs are skipped
	     * silently.
	     */
	    private static int makeParameterMaps(QueryResult qs, Map predef)
				throws WTException {
			int result = 0;
			WTSet wtset = new WTHashSet();
			while (qs.hasMoreElements()) {
				Object[] temp = (Object[]) qs.nextElement();
				AttributeDefinitionReference defRef1 = null;
				AbstractValue aValue = null;
				// Every concrete value type is cast to read its definition reference. Any other
				// type throws, and through the caller this rolls back the whole transaction.
				if (temp.length == 1) {
					aValue = (AbstractValue) temp[0];
					if ((aValue instanceof StringValue)) {
						StringValue value1 = (StringValue) aValue;
						defRef1 = value1.getDefinitionReference();
					} else if ((aValue instanceof FloatValue)) {
						FloatValue value2 = (FloatValue) aValue;
						defRef1 = value2.getDefinitionReference();
					} else if ((aValue instanceof IntegerValue)) {
						IntegerValue value3 = (IntegerValue) aValue;
						defRef1 = value3.getDefinitionReference();
					} else if ((aValue instanceof BooleanValue)) {
						BooleanValue value3 = (BooleanValue) aValue;
						defRef1 = value3.getDefinitionReference();
					} else if ((aValue instanceof RatioValue)) {
						RatioValue value4 = (RatioValue) aValue;
						defRef1 = value4.getDefinitionReference();
					} else if ((aValue instanceof TimestampValue)) {
						TimestampValue value5 = (TimestampValue) aValue;
						defRef1 = value5.getDefinitionReference();
					} else if ((aValue instanceof UnitValue)) {
						UnitValue value6 = (UnitValue) aValue;
						defRef1 = value6.getDefinitionReference();
					} else if ((aValue instanceof URLValue)) {
						URLValue value7 = (URLValue) aValue;
						defRef1 = value7.getDefinitionReference();
					} else {
						print("ERROR: Unknown value Type",Boolean.TRUE);
						throw new WTException("Unknown value Type");
					}
				}

				String value = (String) predef.get(defRef1);
				
				if (value != null) {
						wtset.add(EPMParameterMap.newEPMParameterMap(aValue
								.getIBAHolderReference(),
								(AttributeDefinitionReference) defRef1, value));
				}
			}
			try {
				if (wtset.size() > 0) {
					createMap(wtset);
				}
				// The count returned is the number of distinct map objects in the set, which is
				// also the number inserted.
				result += wtset.size();
			} catch (WTException e) {
				e.printStackTrace();
				throw e;
			}
			return result;
		}
	  }
}
