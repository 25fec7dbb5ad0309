package wt.epm.util.massbuild;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Reads the file row by row - each row is a document or part row. 
 * Puts the row in an appropriate batch
 * 
 */

public class Batcher {
	
    private BufferedReader input = null;
	private int chunkSize = 1000;// default
	private int noOfBatches = 100; //default
	private String filePath = null;
	private String fileName = null;
	private String docOrPart = null;
	
	//Logging
	private static Logger log = null;
	private static boolean DEBUG_ENABLED = false;
	private static boolean INFO_ENABLED = false;
    
    private String successFileName = null;
    private String failedFileName = null;
    private String builtTargetsFileName = null;
    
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

 
    //Initialize the logger
    static {
    	try {
	        log = BulkPartBuild.getLogger();
	        DEBUG_ENABLED = log.isDebugEnabled();
	        INFO_ENABLED = log.isInfoEnabled();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
 	/**
     * constructor takes the filePath, type, chunkSize and noOfBatches as input
     * @param filePath
     * @param docOrPart
     * @param chunkSize
     * @param noOfBatches
	 * @throws IOException 
     */
    public Batcher(String filePath, String docOrPart, Integer chunkSize, Integer noOfBatches)  throws FileNotFoundException, IOException {
		this.filePath = filePath; 
		// Unboxing throws NullPointerException if chunkSize or noOfBatches is null.
		this.chunkSize = chunkSize;
		this.noOfBatches = noOfBatches;
        File file = new File(filePath);
        this.fileName = file.getName();
        logInfo("Creating batcher using file " + filePath + " with chunksize = " + chunkSize);
		this.input = new BufferedReader(new FileReader(file));
		this.docOrPart = docOrPart;
        // Each name takes its own currentTimeMillis, so the three timestamps can differ.
        this.successFileName = fileName + "_" + System.currentTimeMillis() + "_success.log";
        this.failedFileName = fileName + "_" + System.currentTimeMillis() + "_failed.log";
        this.builtTargetsFileName = fileName+ "_" + System.currentTimeMillis() + "_Built Parts.log";
    }
    
	public String getSuccessFileName() {
		return successFileName;
	}

	public String getFailedFileName() {
		return failedFileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getBuiltTargetsFileName() {
		return builtTargetsFileName;
	}

	/**
	 * method returns the next available batch if any, null otherwise
	 * @return the next batch, or null
	 * @throws Exception 
	 */
	public Batch next() throws Exception {
        logInfo("getting next batch  ...........................................");
        
        String str = "";
        Batch batch = null;
        // The reader continues from where the previous call stopped and is never reopened, so a
        // Batcher makes one pass over the file.
        try {
        while(input != null && (str = input.readLine()) != null)
        {       	
        	// lineNumber is kept across calls, so the numbers passed on are file line numbers,
        	// starting at 1 for the first line.
        	lineNumber++;
            // A docOrPart other than "doc" or "part" reads the whole file into no batch, and next
            // returns null.
            if(docOrPart.equals("doc")) {
            	DocumentBatch.addLineToBatch(chunkSize, noOfBatches, filePath, lineNumber, str);
            	batch = DocumentBatch.getAvailableBatch();
            	if (batch != null) {
            		break;
            	}
            } else if (docOrPart.equals("part")) {
            	PartBatch.addLineToBatch(chunkSize, noOfBatches, filePath,lineNumber, str);
            	batch = PartBatch.getAvailableBatch();
            	if (batch != null) {
            		break;
            	}
            }
            
        } 
 
        } catch (Exception e) {
        	closeInput();
        	throw e;
        }
        if (str == null) {
        	closeInput();
        }
        //This is needed in case the number of rows processed is less than the chunk size.
        if (batch == null) {
        	// Once the file is exhausted, the reader is closed and each later call only
        	// drains the batches still held, until hasMoreBatches is false.
        	if (docOrPart.equals("doc")) {
        		if(DocumentBatch.hasMoreBatches())
        		   	batch = DocumentBatch.next();
        	} else {
        		if (docOrPart.equals("part")) {
        			if(PartBatch.hasMoreBatches())
        				batch = PartBatch.next();
        		}
        	}   	 
        }
        logInfo("returning batch  ...........................................");
        // Every returned batch, filled or drained, gets the same three output files.
        if (batch != null)
        	batch.setFiles(this.successFileName, this.failedFileName, this.builtTargetsFileName);
        return batch;
	}
	
	private long lineNumber = 0;

	private void closeInput() {
		if (input != null) {
			BufferedReader r = input;
			input = null;
			try {
				r.close();
			} catch (IOException e) {
				logError("Could not close file " + filePath + ": " + e.getMessage());
			}
		}
	}

}
