/*
 * Runs a bulk build of documents or parts from a load file, from a client command line through to
 * a server-side loop. main parses the arguments, sets the user and password on the default
 * RemoteMethodServer and invokes Server.process remotely with six boxed values. process pulls one
 * Batch after another from a Batcher, validates it, then either builds it or only lists what would
 * be built, and writes rows to the failure file when a batch fails. The logger, its file appender
 * and the static batch state of DocumentBatch or PartBatch are shared statics, created on first
 * use and torn down by restoreDefaults after every process call.
 */
package wt.epm.util.massbuild;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;

public class BulkPartBuild {
	
    private static Logger log = null;
	private static boolean DEBUG_ENABLED = false;
	private static boolean INFO_ENABLED = false;
	private static String LOG_FILE_NAME = "BulkPartBuild";
	/**
	 * Reassigned by getLogger each time a logger is created, so each run after restoreDefaults
	 * writes to a file with a fresh timestamp.
	 */
	private static String startTime = "" + System.currentTimeMillis();
	private static FileAppender appender = null;

	private static void logInfo(String s)
	{
		if (INFO_ENABLED){
			log.info(s);
		}
	}

	private static void logDebug(String s)
	{
		if (DEBUG_ENABLED){
			log.debug(s);
		}
	}

	private static void logError(String s)
	{
		// Falls back to standard error when getLogger has not run in this JVM or restoreDefaults
		// has cleared the logger, as in main's handlers on the client side.
		if (log != null) {
			log.error(s);
		} else {
			System.err.println(s);
		}
	}
	
    /**
     * Creates the logger and its file appender on the first call and returns the same logger afterwards
     * @return a reference to a logger that writes to a file
     * @throws Exception
     */
    
    public static synchronized Logger getLogger() throws Exception {
    	
    	// Later calls reuse the logger and appender until restoreDefaults sets log back to null;
    	// synchronized keeps two concurrent first calls from each adding an appender.
    	if (log != null) {
    		return log;
    	}
    	startTime = "" + System.currentTimeMillis();
    	
        String fileSeparator = System.getProperty("file.separator");
		String jvmId = System.getProperty("wt.jvm.id");
		String logsDir = WTProperties.getLocalProperties().getProperty("wt.logs.dir");
		log = Logger.getLogger(BulkPartBuild.class.getName() );
		log.setLevel(Level.ALL);
		// Path is logsDir, separator, then name, start time and JVM id joined by dashes; with
		// "logs", "/", "123" and "7" it gives "logs/BulkPartBuild-123-7-log4j.log".
		StringBuilder sb = new StringBuilder();
		sb.append(logsDir);
		sb.append(fileSeparator);
		sb.append(LOG_FILE_NAME);
		sb.append("-");
		sb.append(startTime);
		sb.append("-");
		sb.append(jvmId);
		sb.append("-");
		sb.append("log4j.log");
		String logFilePath = sb.toString();
		
		appender = new FileAppender(new PatternLayout("%d{ISO8601} %-5p [%t] %c - %m%n"),
							logFilePath);
		log.addAppender(appender);
		return log;
    }
    
    /**
     * Closing and removing the appender and nulling log make the next getLogger open a new file
     * rather than append to this one.
     */
    private static void restoreDefaults(String docOrPart) throws Exception {
    	if (log != null) {
    		appender.close();
			log.removeAppender(appender);
			log.setLevel(Level.OFF);
			log = null;
    	}
    	// Any value other than "doc" resets the part batches, matching the two types main can
    	// produce.
    	if (docOrPart.equals("doc")) {
    		DocumentBatch.reset();
    	} else {
    		PartBatch.reset();
    	}
    	
    }
	 	
     /**
     *  Method to print the usage
     */
    public static void printUsage() {
        System.out.println("Usage: windchill wt.epm.util.massbuild.BulkPartBuild user password [-document|-part] filePath [validateOnly] [recreate] [-s batchSize] [-n noOfBatches]");
        System.out.println("   where:"); 
        System.out.println("     user = valid username");
        System.out.println("     password = valid password");
        System.out.println("     -document|-part = specify whether the input file contains EPMDocuments or WTParts");
        System.out.println("     filePath = full path to load file");
        System.out.println("     validateOnly = optional flag, if included program performs a validation pass and exits.");
        System.out.println("     recreate = optional flag, if included program removes the existing part structure and recreates it. If validateOnly is specified then this flag will be ignored.");
        System.out.println("     -s batchSize = optional flag, if included program will set the number of objects processed in a batch (batch size) to the specified value. If not included, the default value is 1000.");
        System.out.println("     -n noOfBatches = optional flag, if included program will set the maximum number of batches utility can create before building the objects. If not included, the default value is 100.");

    }
	
 
    /**
     * Binary name of the nested Server class, as the remote invoke in main needs it to locate
     * process.
     */
    private static final String SERVER_CLASS = BulkPartBuild.class.getName() + "$Server";
     
    public static class Server implements RemoteAccess {
         
        static final boolean SERVER = RemoteMethodServer.ServerFlag;
        
        /**
         * Reassigned from getLogger on every process call, so it never keeps the logger that an
         * earlier restoreDefaults switched off.
         */
        private static Logger log = null;

		private static boolean DEBUG_ENABLED = false;
		private static boolean INFO_ENABLED = false;

        private static void logInfo(String s)
        {
            if (INFO_ENABLED){
            	log.info(s);
            }
        }

       	private static void logDebug(String s)
        {
            if (DEBUG_ENABLED){
            	log.debug(s);
            }
        }

       	private static void logError(String s)
        {
               log.error(s);
        }
     
        public static void process(String filePath, Boolean validateOnly, String docOrPart, Boolean recreate, Integer chunkSize, Integer noOfBatches) throws Exception {
           
		try {
            
            log = BulkPartBuild.getLogger();
    		DEBUG_ENABLED = log.isDebugEnabled();
    		INFO_ENABLED = log.isInfoEnabled();
      

            logInfo("..........................................................................................................................................");
            logInfo("Entering BulkPartBuild.process");
           
            Batch batch = null;
            // Opening the file here means a missing file throws into the outermost catch, which
            // logs it, and the finally still resets the shared state.
            Batcher batcher = new Batcher(filePath, docOrPart, chunkSize, noOfBatches);
            String successFileName = batcher.getSuccessFileName();
            String failedFileName = batcher.getFailedFileName();
            String builtTargetsFileName = batcher.getBuiltTargetsFileName();

            logInfo("Failed batch will be written to file : " + failedFileName);
            logInfo("Successful batch will be written to file : " + successFileName);
            logInfo("Built/To Be Built parts will be written to file : " + builtTargetsFileName);
            try {
            while (true) {
            	
	           	// A null batch means the file is read to the end and every batch still held has
	           	// been handed out.
	           	batch = batcher.next();
	           	if (batch == null)
	           		break;
            	logInfo("processing Batch = " + batch.getBatchId());
            	try {
    	           	// A batch that fails validation has its failed rows written out, and control
    	           	// then carries on to the build or listing step below.
    	           	if (!batch.validateBatch()) {
    	           		logError("Errors in batch.  id = " + batch.getBatchId());
    	           		batch.printFailedBatch(failedFileName);
    	           	} 
    	           	if(!validateOnly) {
    	           		logInfo("Building batch = " + batch.getBatchId());
    	           		batch.build(recreate);
    	           	} else {
    	           		// In validate-only mode nothing is built; the parts that would be built
    	           		// are written to the built-targets file instead.
    	           		batch.printToBeBuiltPart(builtTargetsFileName);
    	           	}
            	} catch (WTException e) {
            		logError(e.toString());
            		e.printStackTrace();
            		if (batch != null)
            			batch.printBatch(failedFileName);
            	} catch(Exception e) {
            		logError(e.toString());
            		e.printStackTrace();
	           		if (batch != null)
	           			batch.printBatch(failedFileName);
	           	} finally {
            		logInfo("cleaning up the batch");
            		// Cleanup runs after every batch, success or failure, and batch is set to null
            		// so the outer handler does not act on a batch already handled.
            		if (batch != null) {
            			batch.cleanup();
            			batch = null;
            		}
            	}
            }
            } catch(Exception e) {
        	logError(e.toString());
    		e.printStackTrace();
            if (batch != null) {
            	batch.cleanup();
                batch.printBatch(failedFileName);
            }
            }
         } catch(Exception e) {
        	logError(e.toString());
    		e.printStackTrace();
        } finally {
			logInfo("Leaving BulkPartBuild.process");
            logInfo("..........................................................................................................................................");
            // Runs even when process fails, so the log file is closed and the static batches are
            // cleared before the next invocation.
            BulkPartBuild.restoreDefaults(docOrPart);
        }
        }
    }
     
     
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        
        System.out.println("..........................................................................................................................................");
        System.out.println("Begin wt.epm.util.massbuild.BulkPartBuild main(String args[])");
        String user = "";
        String password = "";
        String docOrPart = "";
        String filePath = "";
        Boolean validateOnly = null;
        Boolean recreate = null;
        Object loadfileHelper = null;
        Object exportfileHelper = null;
        Integer chunkSize = 1000; //default value
        Integer noOfBatches = 100; //default value
        
        try {
            //todo:check for valid user name and password
            //args[0] and args[1] should be non empty
            if (args.length < 4) {
                printUsage();
                return;
            }
            user = args[0];
            password = args[1];
            if (args[2].equals("-document")) {
                docOrPart = "doc";
            } else if (args[2].equals("-part")) {
                docOrPart = "part";
            } else {
                printUsage();
                return;
            }
            filePath = args[3];
            // At most six optional words follow the path, so more than ten arguments are rejected.
            if (args.length > 10) {
            	printUsage();
            	return;
            }
            validateOnly = false;
            recreate = false;
            // The fifth word may be any of the four options; after "-s" or "-n" the sixth word is
            // read as the number, and if it is missing the index error is caught below and the
            // usage is printed.
            if (args.length > 4) {
            	if (args[4].equals("validateOnly")) {
            		validateOnly = true;
            	} else if (args[4].equals("recreate")) {
            		recreate = true;
            	} else if (args[4].equals("-s")) {
            		chunkSize = Integer.valueOf(args[5]);
            	} else if (args[4].equals("-n")) {
            		noOfBatches = Integer.valueOf(args[5]);
            	} else {
            		printUsage();
            		return;
            	}
            }
            // Later positions are checked against fixed options; a number left in args[5] after
            // "-s" matches none of them and is skipped.
            if (args.length > 5) {
            	if (args[5].equals("recreate")) {
            		recreate = true;
            	} else if (args[5].equals("-s")) {
            		chunkSize = Integer.valueOf(args[6]);
            	} else if (args[5].equals("-n")) {
            		noOfBatches = Integer.valueOf(args[6]);
            	}
            	// With "u p -part f validateOnly recreate -s 500 -n 20", args[6] sets chunkSize to
            	// 500, args[8] sets noOfBatches to 20, and args[7], being "500", matches nothing.
            	if (args.length > 7) {
            		if (args[6].equals("-s")) {
            			chunkSize = Integer.valueOf(args[7]);
            		} else if (args[6].equals("-n")) {
            			noOfBatches = Integer.valueOf(args[7]);
            		}
            	}
            	if (args.length > 8) {
            		if (args[7].equals("-n")) {
            			noOfBatches = Integer.valueOf(args[8]);
            		}
            	}
            	// A tenth argument is accepted only as the value after "-n" in args[8]; otherwise
            	// the usage is printed.
            	if (args.length > 9) {
            		if (args[8].equals("-n")) {
            			noOfBatches = Integer.valueOf(args[9]);
            		} else {printUsage(); return;}
            	}
            }
            System.out.println("validateOnly = " + validateOnly + " recreate = " + recreate + " chunkSize = " + chunkSize + " noOfBatches = " + noOfBatches);
        } catch(Exception e) {
            e.printStackTrace();
            printUsage();
            return;
        }
         
        RemoteMethodServer.getDefault().setUserName(user);
        RemoteMethodServer.getDefault().setPassword(password);
         
        try {
            // The principal is looked up with the credentials just set before the remote call, and
            // a WTException from either is reported by the handler below.
            SessionHelper.manager.getPrincipal();
            System.out.println("Calling remote method process with filePath = " + filePath);
            // The Class array lists the boxed types that process declares, so Boolean and Integer
            // are used rather than boolean and int.
            RemoteMethodServer.getDefault().invoke("process", SERVER_CLASS, null        //SERVER_LOCATION
                    , new Class[] {String.class, Boolean.class, String.class, Boolean.class, Integer.class, Integer.class}
                    , new Object[] {filePath, validateOnly, docOrPart, recreate, chunkSize, noOfBatches});
            System.out.println("Finished calling remote method");
        } catch(WTException e) {
            System.out.println(e.getMessage());
            logError(e.toString());
            logError(e.getMessage());
        } catch(InvocationTargetException e) {
            System.out.println(e.getMessage());
            logError(e.toString());
            logError(e.getMessage());
        } catch(RemoteException e) {
            System.out.println(e.getMessage());
            logError(e.toString());
        }
        System.out.println("End wt.epm.util.massbuild.BulkPartBuild main(String args[])");
        System.out.println("..........................................................................................................................................");
    } 
}
