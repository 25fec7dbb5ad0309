package wt.epm.util.massbuild;

/**
 * interface that specifies the batch prototype.  All types of batches should implement this interface.
 */
public interface Batch {

	/**
	 * A false result does not stop the build: process still builds the batch unless validateOnly
	 * is set, after writing it to the failed file.
	 */
	public boolean validateBatch() throws Exception ;
	public void build(boolean recreate) throws Exception;
	public void printBatch(String outputFile);
	public void printFailedBatch(String outputFile);
	public void printSuccessfulBatch(String outputFile);
	public void printRow(String outputFile, int id);
    public Long getBatchId();
	public void cleanup();
	public void setFiles(String successFile, String failedFile, String builtTargetsFile);
	public void printToBeBuiltPart(String outputFile);
	
}
