/*
 * Removes from a baseline configuration the members reached by a navigation, serving as both
 * config spec and visitor. process runs the configuration's own config spec and finds the
 * configuration's member links for the resulting masters. It passes their baselined iterations to
 * the delegate's getUnconfiguredVersionsOf and records each returned iteration with its member
 * link in iterationMemberHash. visit looks up each newly reached iteration in that map, removes
 * its member through the service and drops the entry. Externalization writes a version id first so
 * an older field layout can still be read.
 */
package wt.configuration;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import wt.fc.EvolvableHelper;
import wt.fc.Link;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.identity.IdentityFactory;
import wt.pds.PDSObjectInput;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.BaselineMember;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.visitor.VisitorAdapter;

public class RemoveConfigurationVisitor extends VisitorAdapter
        implements ConfigSpec, Serializable {
    private static final String RESOURCE = "wt.configuration.configurationResource";
    private static final String CLASSNAME = RemoveConfigurationVisitor.class.getName();
    /**
     * The configuration's own config spec, obtained in the constructor; appendSearchCriteria and
     * process delegate to it.
     */
    private BaselineConfigurationConfigSpec configurationSpec;

    /**
     * Maps an iteration's object identifier to the baseline member link holding it. process fills
     * it and visit drains it, treating a missing entry as an error.
     */
    private Hashtable iterationMemberHash = new Hashtable(1000);

    private ConfigurationDelegate delegate;

    private BaselineConfigurationVersion configuration;
    private StandardConfigurationService service;

    static final long serialVersionUID = 1L;

    /**
     * Written first by writeExternal; readVersion compares the value read back against it to
     * choose the field reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -7625128617629795529L;

    /**
     * The only other id readOldVersion accepts; its field order matches the current layout.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -2904853677927459650L;

    /**
     * Writes (externalizes) this object.
     *
     * @param output A stream for writing the object data.
     * @exception java.io.IOException
     **/
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version id precedes the fields so readExternal can pick the matching reader; the
        // field order here must match both readers.
        output.writeLong(EXTERNALIZATION_VERSION_UID);

        output.writeObject(this.configuration);
        output.writeObject(this.configurationSpec);
        output.writeObject(this.delegate);
        output.writeObject(this.iterationMemberHash);
        output.writeObject(this.service);
    }

    /**
     * Reads the externalized object.
     *
     * @param input A stream for reading the object data.
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     **/
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long version_id = input.readLong();
        // The version id is read first, mirroring writeExternal, and readVersion then reads the
        // fields for that layout.
        readVersion(this, input, version_id, false, false);
    }

    /**
     * Reads (unexternalizes) this object.
     *
     * @param input A reader for reading the object data.
     * @param version_id  The version ID.
     * @return Boolean indicates whether rewrite is required
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     **/
    protected boolean readVersion(final RemoveConfigurationVisitor theObject, final ObjectInput input, final long version_id, final boolean primary, final boolean rewriteRequired) throws java.io.IOException, java.lang.ClassNotFoundException {
        boolean rewritePerformed = rewriteRequired;
        // Current-format data is read directly. Any other id goes to readOldVersion, which throws
        // InvalidClassException unless the id is OLD_FORMAT_VERSION_UID.
        if (version_id == EXTERNALIZATION_VERSION_UID) {
            rewritePerformed = readVersion_7625128617629795529L(input, version_id, rewritePerformed);
        } else {
            rewritePerformed = readOldVersion(input, version_id, primary, rewritePerformed);
            // An old-format object read from a PDSObjectInput triggers a rewrite request, so it is
            // stored again in the current format.
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return rewritePerformed;
    }

    /**
     * Reads (unexternalizes) this object for old versions.
     *
     * @param input A reader for reading the object data.
     * @param version_id  The version ID.
     * @return Boolean indicates whether rewrite is required
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     **/
    private boolean readOldVersion(final ObjectInput input, final long version_id, final boolean primary, final boolean rewriteRequired) throws java.io.IOException, java.lang.ClassNotFoundException {
        // Reaching the old-format reader always reports that a rewrite is needed.
        boolean rewritePerformed = true;
        if (version_id == OLD_FORMAT_VERSION_UID) {

            this.configuration = (BaselineConfigurationVersion) input.readObject();
            this.configurationSpec = (BaselineConfigurationConfigSpec) input.readObject();

            this.delegate = (ConfigurationDelegate) input.readObject();
            this.iterationMemberHash = (Hashtable) input.readObject();

            this.service = (StandardConfigurationService) input.readObject();

        } else {
            throw new InvalidClassException(RemoveConfigurationVisitor.CLASSNAME, new StringBuilder().append("Local class not compatible: stream classdesc externalizationVersionUID=").append(version_id).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
        }
        return rewritePerformed;
    }

    public boolean visit(Persistable parent, Link link, Persistable obj, int level, boolean previouslySeen)
            throws WTException {
        boolean visit = !previouslySeen;
        // Nothing is removed while the map is empty, so objects visited before any process call
        // has filled it pass through untouched. Once it holds entries, every newly reached
        // ConfigurationManageable must have one.
        if ((!previouslySeen) && (obj instanceof ConfigurationManageable) && (this.iterationMemberHash.size() > 0)) {
            ObjectIdentifier versionInfo = PersistenceHelper.getObjectIdentifier(obj);
            BaselineMember member = (BaselineMember) this.iterationMemberHash.get(versionInfo);
            if (member != null) {
                // The member is removed from the configuration first, then its entry is dropped
                // from the map.
                this.service.remove(this.configuration, member);
                this.iterationMemberHash.remove(versionInfo);
            } else {
                // A newly reached ConfigurationManageable with no recorded member raises resource
                // error "1", which ends the navigation.
                throw new WTException(RESOURCE, "1", null);
            }
        }
        return visit;
    }

    public RemoveConfigurationVisitor(BaselineConfigurationVersion configuration, StandardConfigurationService service, ConfigurationDelegate delegate) throws wt.util.WTPropertyVetoException {
        this.configuration = configuration;
        this.service = service;
        // The spec comes from the configuration itself rather than from the caller, so navigation
        // follows the configuration's own spec.
        this.configurationSpec = ConfigurationHelper.getConfigSpecForConfiguration(configuration);
        this.delegate = delegate;
    }

    public QuerySpec appendSearchCriteria(QuerySpec queryspec)
            throws WTException, QueryException {
        return this.configurationSpec.appendSearchCriteria(queryspec);
    }

    public QueryResult process(QueryResult queryresult)
            throws WTException {
        QueryResult navigatorSpecResult = this.configurationSpec.process(queryresult);

        // The capacity is taken from the input result and serves only as a size hint.
        Hashtable masterHash = new Hashtable(queryresult.size());

        while (navigatorSpecResult.hasMoreElements()) {
            Persistable obj = (Persistable) navigatorSpecResult.nextElement();
            // Two results sharing a master raise resource error "0" naming that master.
            if ((obj instanceof ConfigurationManageable) &&
                    (masterHash.put(PersistenceHelper.getObjectIdentifier(((ConfigurationManageable) obj).getMaster()),
                            ((ConfigurationManageable) obj).getMaster()) != null)) {
                throw new WTException(RESOURCE, "0", new Object[]{IdentityFactory.getDisplayIdentity(((ConfigurationManageable) obj).getMaster())});
            }
        }

        ObjectVector ov = new ObjectVector();
        for (Enumeration e = masterHash.elements(); e.hasMoreElements(); ) {
            ov.addElement(e.nextElement());
        }

        QueryResult qr = ConfigurationHelper.getMemberLinks(this.configuration, new QueryResult(ov));
        if (qr.size() > 0) {
            long[] handles = new long[qr.size()];
            int i = 0;
            while (qr.hasMoreElements()) {
                ObjectReference innerlink = (ObjectReference) ((BaselineMember) qr.nextElement()).getRoleBObjectRef();
                // Role B ids of the member links are collected so all baselined iterations are
                // fetched with one query.
                handles[i++] = innerlink.getObjectId().getId();
            }

            qr.reset();

            QuerySpec qspec = new QuerySpec(ConfigurationManageable.class);
            qspec.appendWhere(new SearchCondition(ConfigurationManageable.class, "thePersistInfo.theObjectIdentifier.id", handles));
            QueryResult results = PersistenceHelper.manager.find(qspec);

            // Indexes the fetched iterations by identifier so each member link gets its loaded
            // iteration.
            Hashtable hash = new Hashtable(results.size());
            while (results.hasMoreElements()) {
                ConfigurationManageable resultObjectLinks = (ConfigurationManageable) results.nextElement();
                hash.put(PersistenceHelper.getObjectIdentifier(resultObjectLinks), resultObjectLinks);
            }
            // Maps each baselined iteration's id to its member link for this call only; entries
            // reach iterationMemberHash only for iterations the delegate returns.
            Hashtable iterationBaselineMemberHash = new Hashtable(qr.size());
            while (qr.hasMoreElements()) {
                BaselineMember link = (BaselineMember) qr.nextElement();
                try {
                    link.setBaselineable((ConfigurationManageable) hash.get(((ObjectReference) link.getRoleBObjectRef()).getObjectId()));
                } catch (WTPropertyVetoException wpve) {
                    throw new WTException(wpve);
                }
                iterationBaselineMemberHash.put(PersistenceHelper.getObjectIdentifier(link.getBaselineable()), link);
            }
            qr.reset();
            if (qr.size() > 0) {
                // The delegate receives the configuration's spec and the baselined iterations of
                // the member links, and its result decides which iterations navigation continues
                // with.
                qr = this.delegate.getUnconfiguredVersionsOf(this.configurationSpec, ConfigHelper.iterationsOf(qr, "theBaselineable"));
            } else {
                qr = new QueryResult();
            }

            ObjectVector returnVector = new ObjectVector();
            while (qr.hasMoreElements()) {
                ConfigurationManageable resultObjectLinks = (ConfigurationManageable) qr.nextElement();

                // Example: member link L holds iteration A, and the delegate returns A.
                // iterationMemberHash then maps A's id to L, and A is returned, so the later visit
                // of A removes L.
                this.iterationMemberHash.put(PersistenceHelper.getObjectIdentifier(resultObjectLinks), iterationBaselineMemberHash.get(PersistenceHelper.getObjectIdentifier(resultObjectLinks)));

                returnVector.addElement(resultObjectLinks);
            }
            qr = new QueryResult(returnVector);
        } else {
            // No member links for these masters gives an empty result, so navigation does not go
            // below this level.
            qr = new QueryResult();
        }

        return qr;
    }

    /**
     * Reads (unexternalizes) this object.
     *
     * @param input A reader for reading the object data.
     * @param version_id  The version ID.
     * @param rewriteRequired Boolean indicates whether rewrite is required
     * @return Boolean indicates whether rewrite is performed
     * @exception java.io.IOException
     * @exception java.lang.ClassNotFoundException
     **/
    private boolean readVersion_7625128617629795529L(final ObjectInput input, final long version_id, boolean rewriteRequired) throws java.io.IOException, java.lang.ClassNotFoundException {
        this.configuration = (BaselineConfigurationVersion) input.readObject();
        this.configurationSpec = (BaselineConfigurationConfigSpec) input.readObject();

        this.delegate = (ConfigurationDelegate) input.readObject();
        this.iterationMemberHash = (Hashtable) input.readObject();

        this.service = (StandardConfigurationService) input.readObject();
        return true;
    }

    /**
     * Clean up some resources.
     ***/
    protected void reset() {
        // Both visit and process dereference this map, so neither can run on this instance after
        // this call.
        this.iterationMemberHash = null;
    }

    /**
     * Always returns null.
     */
    public Object getRelationalConfigSpec()
            throws WTException {
        return null;
    }
}
