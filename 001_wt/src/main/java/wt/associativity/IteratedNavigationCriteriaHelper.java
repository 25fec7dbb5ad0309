package wt.associativity;

import org.apache.log4j.Logger;

import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.log4j.LogR;
import wt.services.ServiceFactory;
import wt.util.WTException;

/**
 * Helper for IteratedNavigationCriteriaService. Provides convenient methods to process and filter Iterated objects
 * using wt navigation criteria.
 */
public class IteratedNavigationCriteriaHelper
{
    /**
     * Looked up once, when the class is initialized, and shared by all callers.
     */
    public static final IteratedNavigationCriteriaService service = (IteratedNavigationCriteriaService) ServiceFactory
            .getService(IteratedNavigationCriteriaService.class);

    private static final Logger log;
    static
    {
        // A failed logger lookup aborts class initialization. Later uses of this class then fail
        // to load instead of running without a logger.
        try
        {
            log = LogR.getLogger(IteratedNavigationCriteriaHelper.class.getName());
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Processes a QueryResult of Iterated objects with the given navigation criteria.
     *
     * @param queryResult The object to be processed
     * @param ncServerHolder The navigation criteria object that can be used to filter the iterations.
     * @param processType One of PROCESS_INTERNAL, PROCESS_EXTERNAL or PROCESS_LATEST; any other value gives an empty collection.
     * @return The processed WTCollection of Iterated objects.
     * @throws WTException
     */
    public static WTCollection process(QueryResult queryResult, NCServerHolder ncServerHolder, int processType) throws WTException
    {
        // This is the default for codes not dispatched below. PROCESS_NONE, PROCESS_VERSION,
        // PROCESS_BRANCH_INTERNAL and PROCESS_BRANCH_LATEST all return this new empty list, not
        // the input.
        WTCollection result = new WTArrayList();
        // The service result replaces the default list, so the caller gets exactly what the
        // service returns.
        if (processType == IteratedNavigationCriteriaService.PROCESS_INTERNAL)
            result = service.processInternal(queryResult, ncServerHolder);
        else if (processType == IteratedNavigationCriteriaService.PROCESS_EXTERNAL)
            result = service.processExternal(queryResult, ncServerHolder);
        else if (processType == IteratedNavigationCriteriaService.PROCESS_LATEST)
            result = service.processLatest(queryResult, ncServerHolder);
        return result;

    }

    /**
     * Processes a WTCollection of Iterated objects with the given navigation criteria.
     *
     * @param coll The object to be processed
     * @param ncServerHolder The navigation criteria object that can be used to filter the iterations.
     * @param processType One of PROCESS_INTERNAL, PROCESS_EXTERNAL or PROCESS_LATEST; any other value gives an empty collection.
     * @return The processed WTCollection of Iterated objects.
     * @throws WTException
     */
    public static WTCollection process(WTCollection coll, NCServerHolder ncServerHolder, int processType) throws WTException
    {
        // Same default as the QueryResult overload: codes other than internal, external and latest
        // give a new empty list.
        WTCollection result = new WTArrayList();

        // The dispatch order and mode codes must stay in step with the QueryResult overload, so
        // both inputs are processed the same way.
        if (processType == IteratedNavigationCriteriaService.PROCESS_INTERNAL)
            result = service.processInternal(coll, ncServerHolder);
        else if (processType == IteratedNavigationCriteriaService.PROCESS_EXTERNAL)
            result = service.processExternal(coll, ncServerHolder);
        else if (processType == IteratedNavigationCriteriaService.PROCESS_LATEST)
            result = service.processLatest(coll, ncServerHolder);
        return result;
    }

}
