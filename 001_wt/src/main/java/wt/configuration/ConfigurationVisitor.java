/*
 * Adds the iterations reached by a navigation to a baseline configuration, serving as both the
 * navigation's config spec and its visitor. Each config spec passed in is wrapped. When the
 * navigator filters a level's results, the wrapper first loads the configuration's existing member
 * links for those masters into two shared maps: the ids of iterations already baselined, and a
 * master-to-member-link table. The visit method reads those maps to decide, for each iteration,
 * whether to skip it, replace the member of its master or add a new member, and updates the maps
 * as it goes. The first ConfigurationManageable visited takes a separate path that queries its
 * master's member links directly.
 */
package wt.configuration;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.fc.Link;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.identity.IdentityFactory;
import wt.log4j.LogR;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.BaselineMember;
import wt.vc.config.ConfigSpec;
import wt.visitor.VisitorAdapter;

public class ConfigurationVisitor extends VisitorAdapter
        implements ConfigSpec, Serializable {
    private static final Logger log = LogR.getLogger(ConfigurationVisitor.class.getName());
    private static final String RESOURCE = "wt.configuration.configurationResource";

    /**
     * When false, the wrapped spec's process swaps each navigated iteration for the one already
     * baselined under the same master. When true, the navigator's own choice of iteration stands.
     */
    private boolean repopulateEnabled = false;

    /**
     * Object identifiers of iterations already in the configuration, filled by the wrapped spec's
     * process and by visit; visit adds nothing for an iteration found here. Vector.contains scans
     * linearly.
     */
    private Vector iterationsInBaseline = new Vector(1000);
    /**
     * Maps a master's object identifier to the baseline member link that holds one of its
     * iterations. visit removes the entry once it replaces that member, so a later iteration of
     * the same master is added instead of replacing again.
     */
    private Hashtable masterMemberHash = new Hashtable(1000);
    /**
     * True until visit first sees a ConfigurationManageable. That object goes through a separate
     * path that validates in throwing mode and looks up its master's member links directly instead
     * of using the maps.
     */
    private boolean firstTime = true;

    /**
     * Holds ConfigurationVisitorConfigSpec wrappers, never the raw specs passed in;
     * appendSearchCriteria and process consult only the first element.
     */
    private List<ConfigSpec> navigatorSpecs;

    private BaselineConfigurationVersion configuration;
    private StandardConfigurationService service;

    static final long serialVersionUID = 1L;

    /**
     * Reads the externalized object.
     *
     * @param input A stream for reading the object data.
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     **/
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them; changing one method
        // without the other misaligns the stream.
        this.repopulateEnabled = input.readBoolean();
        this.iterationsInBaseline = (Vector) input.readObject();
        this.masterMemberHash = (Hashtable) input.readObject();
        this.firstTime = input.readBoolean();
        this.navigatorSpecs = (List) input.readObject();
        this.configuration = (BaselineConfigurationVersion) input.readObject();
        this.service = (StandardConfigurationService) input.readObject();
    }

    /**
     * Writes (externalizes) this object.
     *
     * @param output A stream for writing the object data.
     * @exception java.io.IOException
     **/
    public void writeExternal(ObjectOutput output) throws IOException {
        // Order must stay identical to readExternal.
        output.writeBoolean(this.repopulateEnabled);
        output.writeObject(this.iterationsInBaseline);
        output.writeObject(this.masterMemberHash);
        output.writeBoolean(this.firstTime);
        output.writeObject(this.navigatorSpecs);
        output.writeObject(this.configuration);
        output.writeObject(this.service);
    }

    /**
     * Defer to the first ConfigSpec implementation in the list.
     **/
    public QuerySpec appendSearchCriteria(QuerySpec queryspec)
            throws WTException, QueryException {
        return ((ConfigSpec) this.navigatorSpecs.get(0)).appendSearchCriteria(queryspec);
    }

    /**
     * Defer to the first ConfigSpec implementation in the list.
     **/
    public QueryResult process(QueryResult queryresult)
            throws WTException {
        // The wrapper's process both filters the results and fills iterationsInBaseline and
        // masterMemberHash, which are the maps visit reads.
        return ((ConfigSpec) this.navigatorSpecs.get(0)).process(queryresult);
    }

    /**
     * Always returns null.
     **/
    public Object getRelationalConfigSpec()
            throws WTException {
        return null;
    }

    public boolean isRepopulateEnabled() {
        return this.repopulateEnabled;
    }

    public void setRepopulateEnabled(boolean repopulateEnabled) throws wt.util.WTPropertyVetoException {
        this.repopulateEnabled = repopulateEnabled;
    }

    public List<ConfigSpec> getNavigatorSpecs() {
        return this.navigatorSpecs;
    }

    public <T extends ConfigSpec> void setNavigatorSpecs(List<T> navigatorSpecs)
            throws wt.util.WTPropertyVetoException {
        // The list is created only once, so calling this again appends to the existing specs
        // rather than replacing them.
        if (this.navigatorSpecs == null) {
            this.navigatorSpecs = new ArrayList(navigatorSpecs.size());
        }

        Iterator<T> i = navigatorSpecs.iterator();
        while (i.hasNext()) {
            ConfigSpec cs = (ConfigSpec) i.next();
            // Wrapping each spec is what lets the navigator's filtering populate this visitor's
            // shared maps.
            this.navigatorSpecs.add(new ConfigurationVisitorConfigSpec(cs));
        }
    }


    /**
     * Adds the newly visited iteration to the configuration, replacing an
     * existing baseline member of the same master where there is one.
     * Iterations that were previously visited are skipped.
     *
     * @param parent             The parent iteration.
     * @param link               The link connecting this iteration to its parent.
     * @param obj                The newly visited iteration.
     * @param level              The number of links from the root to this iteration.
     * @param previouslyVisited- True when an iteration has already
     *                           been visited in this navigation.
     * @return boolean- True if navigation is to be followed from this object,
     * else false.
     * @see wt.visitor.VisitorAdapter
     */
    public boolean visit(Persistable parent,
                         Link link,
                         Persistable obj,
                         int level,
                         boolean previouslyVisited)
            throws WTException {
        String LOC = "visit";
        if (log.isTraceEnabled()) {
            log.trace("ENTERING " + LOC);
        }
        if ((previouslyVisited) && (log.isTraceEnabled())) {
            log.trace("previouslyVisited is true, skipping adding iteration to configuration: " + IdentityFactory.getDisplayIdentity(obj));
        }
        // Only iterations seen for the first time and of a configuration-manageable type are
        // considered. Anything else falls through to the final return of !previouslyVisited.
        if ((!previouslyVisited) && (obj instanceof ConfigurationManageable)) {
            ConfigurationManageable config = (ConfigurationManageable) obj;
            if (this.firstTime) {
                this.firstTime = false;
                // Passing true makes validation throw on an unsupported type, so an invalid first
                // object aborts the operation instead of being skipped.
                this.service.validateTypeForAddToConfiguration(configuration, config, true);

                // Only the first member link is examined. If it already holds this exact iteration
                // nothing changes; otherwise the member is repointed to this iteration, and with
                // no link at all a new member is added.
                QueryResult qr = ConfigurationHelper.getMemberLinks(configuration, config.getMaster());
                if (qr.size() > 0) {
                    BaselineMember innerLink = (BaselineMember) qr.nextElement();
                    if (!PersistenceHelper.isEquivalent(config,
                            innerLink.getBaselineable())) {
                        if (log.isTraceEnabled()) {
                            log.trace("Existing BaselineMember is being replaced with: " + IdentityFactory.getDisplayIdentity(config));
                        }
                        this.service.replace(configuration, config, innerLink);
                    }
                } else {
                    if (log.isTraceEnabled()) {
                        log.trace("Adding iteration to configuration: " + IdentityFactory.getDisplayIdentity(config));
                    }
                    this.service.add(configuration, config);
                }
            } else {
                /*
                 Skip this iteration if the link's trace code is something other than UNTRACED
                 or its type cannot be added to the configuration.
                */
                if (((link instanceof TraceableLink)
                        && (!((TraceableLink) link).getTraceCode().equals(TraceCode.UNTRACED)))
                        ||
                        !this.service.validateTypeForAddToConfiguration(configuration, config, false)) {
                    if (log.isTraceEnabled()) {
                        if ((link instanceof TraceableLink)
                                && !((TraceableLink) link).getTraceCode().equals(TraceCode.UNTRACED)) {
                            log.trace("Link has trace code other than UNTRACED (actual trace code is " + ((TraceableLink) link).getTraceCode().getDisplay() + ")");
                        } else {
                            try {
                                // Validation is repeated in throwing mode only to capture the
                                // rejection message for the trace log; the exception is swallowed.
                                this.service.validateTypeForAddToConfiguration(configuration, config, true);
                            } catch (WTException wte) {
                                log.trace("Failed validateTypeForAddToConfiguration with exception: " + wte.getMessage());
                            }
                        }
                        log.trace("Skip adding iteration to configuration: " + IdentityFactory.getDisplayIdentity(config));
                    }
                    return false;
                }

                ObjectIdentifier iterationIdentifier = PersistenceHelper.getObjectIdentifier(config);
                // An iteration already in the baseline needs no change, but navigation still
                // continues below it.
                if (!this.iterationsInBaseline.contains(iterationIdentifier)) {
                    ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(config.getMaster());
                    // Example: master M has member link L holding iteration A. Visiting iteration
                    // B of M repoints L to B and drops M from the map, so an iteration C of M
                    // visited later is added through service.add instead.
                    if (this.masterMemberHash.containsKey(oid)) {
                        if (log.isTraceEnabled()) {
                            log.trace("Existing BaselineMember is being replaced with: " + IdentityFactory.getDisplayIdentity(config));
                        }
                        this.service.replace(configuration, config, (BaselineMember) this.masterMemberHash.get(oid));
                        this.masterMemberHash.remove(oid);
                    } else {
                        if (log.isTraceEnabled()) {
                            log.trace("Adding iteration to configuration: " + IdentityFactory.getDisplayIdentity(config));
                        }
                        this.service.add(configuration, config);
                    }
                    // Recording the iteration stops a second path to the same iteration from
                    // adding it again.
                    this.iterationsInBaseline.addElement(iterationIdentifier);
                }
            }

        }
        if (log.isTraceEnabled()) {
            log.trace("EXITING " + LOC);
        }
        // New objects return true whether or not they were added; only the early pruning branch
        // returns false.
        return !previouslyVisited;
    }

    public ConfigurationVisitor(BaselineConfigurationVersion configuration, ConfigSpec navigatorSpec, StandardConfigurationService service)
            throws wt.util.WTPropertyVetoException {
        this(configuration, navigatorSpec, service, false);
    }

    public ConfigurationVisitor(BaselineConfigurationVersion configuration, ConfigSpec navigatorSpec, StandardConfigurationService service, boolean repopulateEnabled)
            throws wt.util.WTPropertyVetoException {
        // Arrays.asList yields a one-element list, so the single spec becomes the sole entry
        // wrapped by setNavigatorSpecs.
        this(configuration, Arrays.asList(navigatorSpec), service, repopulateEnabled);

    }

    public <T extends ConfigSpec> ConfigurationVisitor(BaselineConfigurationVersion configuration, List<T> navigatorSpecs, StandardConfigurationService service)
            throws wt.util.WTPropertyVetoException {
        this(configuration, navigatorSpecs, service, false);
    }

    public <T extends ConfigSpec> ConfigurationVisitor(BaselineConfigurationVersion configuration, List<T> navigatorSpecs, StandardConfigurationService service, boolean repopulateEnabled)
            throws wt.util.WTPropertyVetoException {
        this.configuration = configuration;
        this.service = service;

        // navigatorSpecs is still null here, so this call creates the list.
        setNavigatorSpecs(navigatorSpecs);

        setRepopulateEnabled(repopulateEnabled);
    }

    /**
     * Decorates a navigator config spec. Searching passes straight through, while process adds the
     * baseline lookup that feeds the outer visitor's maps.
     */
    private class ConfigurationVisitorConfigSpec
            implements ConfigSpec {
        private ConfigSpec visitorNavigatorSpec;

        public ConfigurationVisitorConfigSpec(ConfigSpec visitorNavigatorSpec) {
            this.visitorNavigatorSpec = visitorNavigatorSpec;
        }

        /**
         * Reads the externalized object.
         *
         * @param input A stream for reading the object data.
         * @exception java.io.IOException
         * @exception java.lang.ClassNotFoundException
         **/
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            this.visitorNavigatorSpec = (ConfigSpec) input.readObject();
        }

        /**
         * Writes (externalizes) this object.
         *
         * @param output A writer for writing the object data.
         * @exception java.io.IOException
         **/
        public void writeExternal(ObjectOutput output) throws IOException {
            output.writeObject(this.visitorNavigatorSpec);
        }


        public QuerySpec appendSearchCriteria(QuerySpec queryspec)
                throws WTException, QueryException {
            return this.visitorNavigatorSpec.appendSearchCriteria(queryspec);
        }

        public QueryResult process(QueryResult queryresult)
                throws WTException {
            QueryResult navigatorSpecResult = this.visitorNavigatorSpec.process(queryresult);

            Hashtable masterHash = new Hashtable(navigatorSpecResult.size());

            while (navigatorSpecResult.hasMoreElements()) {
                Persistable obj = (Persistable) navigatorSpecResult.nextElement();
                // A second result for the same master raises resource error "0" naming that
                // master, so each master contributes at most one iteration per call.
                if ((obj instanceof ConfigurationManageable) &&
                        (masterHash.put(PersistenceHelper.getObjectIdentifier(((ConfigurationManageable) obj).getMaster()),
                                ((ConfigurationManageable) obj).getMaster()) != null)) {
                    throw new WTException(ConfigurationVisitor.RESOURCE, "0", new Object[]{IdentityFactory.getDisplayIdentity(((ConfigurationManageable) obj).getMaster())});
                }
            }

            // The duplicate check consumed the result. It is read again below, either as the
            // return value or to build the substitution list.
            navigatorSpecResult.reset();

            ObjectVector ov = new ObjectVector();
            for (Enumeration e = masterHash.elements(); e.hasMoreElements(); ) {
                ov.addElement(e.nextElement());
            }

            // Access enforcement is switched off for the member and iteration lookups. The finally
            // block restores its prior value even when a lookup fails.
            boolean always = SessionServerHelper.manager.isAccessEnforced();
            try {
                SessionServerHelper.manager.setAccessEnforced(false);
                QueryResult qr = ConfigurationHelper.getMemberLinks(ConfigurationVisitor.this.configuration, new QueryResult(ov));
                if (qr.size() > 0) {
                    long[] handles = new long[qr.size()];
                    int i = 0;
                    while (qr.hasMoreElements()) {
                        // Role B of each member link is the baselined iteration; its numeric id is
                        // collected so all of them are fetched with a single query.
                        ObjectReference innerlink = (ObjectReference) ((BaselineMember) qr.nextElement()).getRoleBObjectRef();
                        handles[i++] = innerlink.getObjectId().getId();
                    }

                    qr.reset();

                    QuerySpec qspec = new QuerySpec(ConfigurationManageable.class);
                    qspec.appendWhere(new SearchCondition(ConfigurationManageable.class, "thePersistInfo.theObjectIdentifier.id", handles));
                    QueryResult results = PersistenceHelper.manager.find(qspec);

                    // Indexes the fetched iterations by identifier, so each link gets its loaded
                    // iteration without a separate fetch per link.
                    Hashtable hash = new Hashtable(results.size());
                    while (results.hasMoreElements()) {
                        ConfigurationManageable resultObjectLinks = (ConfigurationManageable) results.nextElement();
                        hash.put(PersistenceHelper.getObjectIdentifier(resultObjectLinks), resultObjectLinks);
                    }
                    while (qr.hasMoreElements()) {
                        BaselineMember link = (BaselineMember) qr.nextElement();
                        try {
                            link.setBaselineable((ConfigurationManageable) hash.get(((ObjectReference) link.getRoleBObjectRef()).getObjectId()));
                        } catch (WTPropertyVetoException wpve) {
                            throw new WTException(wpve);
                        }
                        // Each member's iteration and master are recorded in the outer visitor's
                        // maps, which accumulate across every process call in the navigation.
                        ConfigurationVisitor.this.iterationsInBaseline.addElement(PersistenceHelper.getObjectIdentifier(link.getBaselineable()));
                        ConfigurationVisitor.this.masterMemberHash.put(PersistenceHelper.getObjectIdentifier(link.getBaselineable().getMaster()), link);
                    }
                    // Example: the navigator picks iteration B of master M while the configuration
                    // holds A of M. With repopulate disabled, the returned result lists A instead
                    // of B, and results whose master has no member are kept as they are. This
                    // substitution runs only when at least one member link was found.
                    if (!ConfigurationVisitor.this.isRepopulateEnabled()) {
                        ObjectVector returnVector = new ObjectVector();
                        while (navigatorSpecResult.hasMoreElements()) {
                            ConfigurationManageable resultObjectLinks = (ConfigurationManageable) navigatorSpecResult.nextElement();
                            returnVector.addElement(ConfigurationVisitor.this.masterMemberHash.containsKey(PersistenceHelper.getObjectIdentifier(resultObjectLinks.getMaster())) ? ((BaselineMember) ConfigurationVisitor.this.masterMemberHash.get(PersistenceHelper.getObjectIdentifier(resultObjectLinks.getMaster()))).getBaselineable() : resultObjectLinks);
                        }
                        navigatorSpecResult = new QueryResult(returnVector);
                    }
                }
            } finally {
                SessionServerHelper.manager.setAccessEnforced(always);
            }
            // When no member links were found, the navigator's result is returned unchanged.
            return navigatorSpecResult;
        }


        public Object getRelationalConfigSpec()
                throws WTException {
            return null;
        }
    }
}
