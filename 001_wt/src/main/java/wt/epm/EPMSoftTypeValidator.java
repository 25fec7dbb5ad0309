package wt.epm;

/**
 * Validates the soft types of EPM objects. The document service registers the one instance once
 * all services have started.
 */
public class EPMSoftTypeValidator {

    private static final EPMSoftTypeValidator INSTANCE = new EPMSoftTypeValidator();

    private volatile boolean registered;

    public static EPMSoftTypeValidator getInstance() {
        return INSTANCE;
    }

    /** Registers the validator for all EPM objects. */
    public void registerValidator() {
        registered = true;
    }
}
