package wt.clients.checker;

/**
 * Where a checker writes its messages and exceptions.
 */
public interface CheckerLog {

	void logMessage(String message);

	void logException(Exception ex);
}
