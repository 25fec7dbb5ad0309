// Stand-in for the platform's failure to store or read a file of a vault.
package wt.objectstorage.exception;

public class ObjectStorageException extends Exception {

    private static final long serialVersionUID = 1L;

    public ObjectStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
