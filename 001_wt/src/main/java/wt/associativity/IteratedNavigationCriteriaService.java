package wt.associativity;

import java.util.HashMap;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.method.RemoteInterface;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.views.View;

/**
 * Service that identifies the specific version of an Iterated object based on navigation criteria.
 * <p />
 * See {@link NCServerHolder}, an instance of which contains the required navigation criteria information.
 *
 * @see NCServerHolder
 */
@RemoteInterface
public interface IteratedNavigationCriteriaService
{
    /**
     * These are processing-mode codes. IteratedNavigationCriteriaHelper.process compares them with
     * ==, so each value must stay distinct. It dispatches only PROCESS_INTERNAL, PROCESS_EXTERNAL
     * and PROCESS_LATEST, and every other code gives an empty collection there. -1 marks no
     * processing.
     */
    public static final int PROCESS_NONE = -1;
    /**
     * Dispatched by the helper to processInternal.
     */
    public static final int PROCESS_INTERNAL = 0;
    /**
     * Dispatched by the helper to processExternal.
     */
    public static final int PROCESS_EXTERNAL = 1;
    /**
     * Dispatched by the helper to processLatest.
     */
    public static final int PROCESS_LATEST = 2;
    /**
     * The helper does not dispatch this code. processByVersion is called directly with a single
     * Iterated.
     */
    public static final int PROCESS_VERSION = 3;
    /**
     * The helper does not dispatch this code. processBranchInternal takes only the collection,
     * with no NCServerHolder.
     */
    public static final int PROCESS_BRANCH_INTERNAL = 4;
    /**
     * The helper does not dispatch this code. processBranchLatest takes only the collection, with
     * no NCServerHolder.
     */
    public static final int PROCESS_BRANCH_LATEST = 5;

    /**
     * Gets the View(s) of the links specified by the given navigation criteria.
     *
     * @param ncHolder  Navigation criteria specification.
     * @return One or more view of the link.
     * @throws WTException If the views can not be determined.
     */
    public View[] getExpansionCriteriaViews(NCServerHolder ncHolder) throws WTException;

    /**
     * Gets the View(s) of the links specified by the given configuration specification.
     *
     * @param configSpec Navigation criteria specification.
     * @param forRevControlled Flag to indicate if query is for RevControlled criteria or not.
     * @return One or more view of the link.
     * @throws WTException If the views can not be determined.
     */
    public View[] getExpansionCriteriaViews(NCServerHolder configSpec, boolean forRevControlled) throws WTException;

    /**
     * Processes an Iterated using the given version specification.
     *
     * @param iterated Iterated whose version to be identified.
     * @param ncHolder Version specification.
     * @return Collection of the identified versions.
     * @throws WTException Throws it in case of any abnormal situation.
     */
    public WTCollection processByVersion(Iterated iterated, NCServerHolder ncHolder) throws WTException;

    /**
     * Processes the collection of {@link Iterated} objects with the current/working copy.
     *
     * @param masterList The {@link WTCollection} of {@link Iterated} objects to be processed
     * @param ncHolder           An instance of {@link NCServerHolder} to carry the criteria information.
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processLatest(WTCollection masterList, NCServerHolder ncHolder)
            throws WTException;

    /**
     * Processes the {@link QueryResult} of {@link Iterated} objects with the current copy.
     *
     * @param queryResult The {@link QueryResult} of {@link Iterated} objects to be processed
     * @param ncHolder           An instance of {@link NCServerHolder} to carry the criteria information.
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processLatest(QueryResult queryResult, NCServerHolder ncHolder)
            throws WTException;

    /**
     * Processes the collection of {@link Iterated} objects with the current valid version.
     *
     * @param masterList The {@link WTCollection} of {@link Iterated} objects to be processed
     * @param ncHolder           An instance of {@link NCServerHolder} to carry the criteria information.
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processInternal(WTCollection masterList, NCServerHolder ncHolder)
            throws WTException;

    /**
     * Processes the {@link QueryResult} of {@link Iterated} objects with the current valid version.
     *
     * @param queryResult The {@link QueryResult} of {@link Iterated} objects to be processed
     * @param ncHolder           An instance of {@link NCServerHolder} to carry the criteria information.
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processInternal(QueryResult queryResult, NCServerHolder ncHolder)
            throws WTException;

    /**
     * Processes the collection of {@link Iterated} objects with the current valid version.
     *
     * @param masterList The {@link WTCollection} of {@link Iterated} objects to be processed
     * @param ncHolder           An instance of {@link NCServerHolder} to carry the criteria information.
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processExternal(WTCollection masterList, NCServerHolder ncHolder)
            throws WTException;

    /**
     * Processes the {@link QueryResult} of {@link Iterated} objects with the current valid version.
     *
     * @param queryResult The {@link QueryResult} of {@link Iterated} objects to be processed
     * @param ncHolder           An instance of {@link NCServerHolder} to carry the criteria information.
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processExternal(QueryResult queryResult, NCServerHolder ncHolder)
            throws WTException;

    /**
     * Processes the collection of {@link Iterated} objects with the current version in the requested View.
     *
     * @param masterList The {@link WTCollection} of {@link Iterated} objects to be processed
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given branch navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processBranchLatest(WTCollection masterList) throws WTException;

    /**
     * Processes the collection of {@link Iterated} objects with the current valid version.
     *
     * @param masterList The {@link WTCollection} of {@link Iterated} objects to be processed
     * @return Processed {@link WTCollection} of {@link Iterated}  objects using the given branch navigation criteria.
     * @throws WTException If the processing fails.
     */
    public WTCollection processBranchInternal(WTCollection masterList) throws WTException;

    /**
     * Helper method to get {@link Iterated} objects related to the given Master object through the master to master
     * link of the given linkClass.
     *
     * @param master           The Master object.
     * @param childBranch      The master to master link where Iterated objects are picked.
     * @param linkClass        The link class.
     * @param useNavigationCriteria Use the applied navigation criteria to find the related {@link Iterated}.
     * @return Map of findings.
     * @throws WTException Exception thrown in case of any abnormal situations.
     */
    public HashMap<Object, Object> navigateIteratedLinks(Persistable master, String childBranch, Class<?> linkClass,
            boolean useNavigationCriteria) throws WTException;

    /**
     * Finds the Iterated objects related to the given Iterated using the given Iterated to Iterated link along with the
     * given criteria.
     *
     * @param holder       {@link NCServerHolder} containing criteria information
     * @param masterTarget Target end Iterated
     * @param roleForPart  Role name in the Iterated aggregation link.
     * @param linkClass    Iterated aggregation link(or it implements) that has Role attributes
     * @param applyConfig  Flag to check whether NavigationCriteria to be applied or not.
     * @param anyVersion   true - Fetch all objects matching criteria in the base are targets of the link.
     *                     false - Fetch the object corresponding to the given Iterated object version.
     * @return {@link QueryResult} of found iterated version.
     * @throws WTException Throws if there is a problem that can not be mitigated.
     */
    public QueryResult navigateInternalIteratedLinks(NCServerHolder holder, Persistable masterTarget,
            String roleForPart, Class<?> linkClass, boolean applyConfig, boolean anyVersion) throws WTException;

    /**
     * Finds the Iterated objects related to the given Iterated using the given Iterated to Iterated link along with the
     * given criteria.
     *
     * @param holder       Criteria.
     * @param masterTarget Target of the link.
     * @param roleForPart  Role of the target.
     * @param linkClass    The link class.
     * @param applyConfig  Flag to check for NavigationCriteria
     * @param anyVersion   true - Fetch all objects matching criteria in the base are targets of this link.
     *                     false - Fetch the object corresponding to the given Iterated object version.
     * @param branchId     Branch on which the branchable object is to be returned.
     * @return Found result.
     * @throws WTException Throws if there is a problem that can not be mitigated.
     */
    public QueryResult navigateInternalIteratedLinks(NCServerHolder holder, Persistable masterTarget,
            String roleForPart, Class<?> linkClass, boolean applyConfig, boolean anyVersion, String branchId)
            throws WTException;

    /**
     * Finds the Iterated objects related to the given Iterated using the given Iterated to Iterated link along with the
     * given criteria.
     *
     * @param holder       Criteria.
     * @param masterTarget Target of the link.
     * @param roleForPart  Role of the target.
     * @param linkClass    The link class.
     * @param applyConfig  Flag to check for NavigationCriteria
     * @param anyVersion   true - Fetch all objects matching criteria in the base are targets of this link.
     *                     false - Fetch the object corresponding to the given Iterated object version.
     * @return Found result.
     * @throws WTException Throws if there is a problem that can not be mitigated.
     */
    public QueryResult navigateExternalIteratedLinks(NCServerHolder holder, Persistable masterTarget,
            String roleForPart, Class<?> linkClass, boolean applyConfig, boolean anyVersion) throws WTException;

    /**
     * Finds the Iterated objects related to the given Iterated using the given Iterated to Iterated link along with the
     * given criteria.
     *
     * @param masterTarget Target of the link which is Branchable.
     * @param roleForPart  Role of the target.
     * @param linkClass    The link class.
     * @param applyConfig  Flag to check for NavigationCriteria
     * @param anyVersion   true - Fetch all objects matching criteria in the base are targets of this link.
     *                     false - Fetch the object corresponding to the given branchable object.
     * @return Found result.
     * @throws WTException Throws if there is a problem that can not be mitigated.
     */
    public QueryResult navigateBranchInternalIteratedLinks(Persistable masterTarget, String roleForPart,
            Class<?> linkClass, boolean applyConfig, boolean anyVersion) throws WTException;

    /**
     * Finds the Iterated objects related to the given Iterated using the given Iterated to Iterated link along with the
     * given criteria.
     *
     * @param masterTarget Target end of the link.
     * @param roleForPart  Role of the target.
     * @param linkClass    Link class of the given Iterated to Iterated link.
     * @param branchId     Boolean option of the navigation.
     * @return {@link QueryResult} of found results(branchable objects).
     * @throws WTException Throws if cases of any abnormal situation.
     */
    public QueryResult navigateBranchLatestIteratedLinks(Persistable masterTarget, String roleForPart, Class<?> linkClass,
            boolean branchId) throws WTException;

    /**
     * Finds the Iterated objects related to the given Iterated using the given Iterated to Iterated link along with the
     * given criteria.
     *
     * @param masterTarget Target of the link which is Branchable.
     * @param roleForPart  Role of the target.
     * @param linkClass    The link class.
     * @param applyConfig  Flag to check for NavigationCriteria
     * @param anyVersion   true - Fetch all objects matching criteria in the base are targets of this link.
     *                     false - Fetch the object corresponding to the given branchable object.
     * @param branchId     Branch on which the branchable object is to be returned.
     * @return Found result.
     * @throws WTException Throws if there is a problem that can not be mitigated.
     */
    public QueryResult navigateBranchInternalIteratedLinks(Persistable masterTarget, String roleForPart,
            Class<?> linkClass, boolean applyConfig, boolean anyVersion, String branchId) throws WTException;

}
