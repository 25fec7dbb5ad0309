/*
 * Sorts the ghost dependencies gathered for a workspace operation into three outcomes: those to
 * attend, those that can be ignored, and those resolved automatically by existing documents.
 * Callers register operation participants and ghost tuples, then call resolve, which runs three
 * stages in a fixed order over the shared GhostTupleMap. First, a where-used query marks existing
 * ghosts that are linked from documents outside the operation. Second, a query looks for
 * checked-in or checked-out documents that can stand for non-existing ghosts the user chose to
 * auto-resolve. Third, the remaining groups are judged against the server preference; each stage
 * removes what it settles from the map, so later stages see only leftovers, and results are read
 * through the protected getters afterwards.
 */
package wt.epm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.conflict.MessageServerHelper;
import wt.epm.query.Query;
import wt.epm.query.StringQueryBuilder;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.preference.PreferenceHelper;
import wt.sandbox.SandboxConfigSpec;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressState;

/**
 * GUI independent context processing of ghost links.
 */
public abstract class EPMGhostResolver extends EPMGhostResolverBase {

    /**
     * Keeps every tuple twice: in insertion order in list, and grouped by ghost CAD name in map.
     * Each mutator updates both, so size and the grouped views stay consistent.
     */
    public static class GhostTupleMap {
        // map by ghost cad name: ghostCadName -> Collection<GhostTuple>
        private Map<String, Collection<EPMGhostResolverBase.GhostTuple>> map = new HashMap<>();
        private Collection<EPMGhostResolverBase.GhostTuple> list = new ArrayList<>();

        /**
         * Adds the tuple to the ordered list and to its name group, creating the group on first
         * use. Two tuples for the same ghost name, say "a.prt", end up in one group of two.
         */
        public void add(EPMGhostResolverBase.GhostTuple tuple) throws WTException {
            list.add(tuple);
            String ghostName = tuple.getGhostCadName();
            Collection<EPMGhostResolverBase.GhostTuple> tmp = map.get(ghostName);
            if (tmp == null) {
                tmp = new ArrayList<>();
                map.put(ghostName, tmp);
            }
            tmp.add(tuple);
        }

        /**
         * Drops the whole group for the name from both structures and returns it. When no such
         * name is held it returns an empty immutable list, so callers can iterate the result
         * without a null check.
         */
        public Collection<EPMGhostResolverBase.GhostTuple> remove(String ghostName) {
            Collection<EPMGhostResolverBase.GhostTuple> col = map.remove(ghostName);
            if (col != null) {
                list.removeAll(col);
            }
            return col == null ? Collections.EMPTY_LIST : col;
        }

        /**
         * Removes one tuple from its name group and from the list; the returned flag reflects only
         * the list. The name key stays in the map even when its group becomes empty.
         */
        public boolean remove(EPMGhostResolverBase.GhostTuple tuple) throws WTException {
            boolean result = false;
            String ghostName = tuple.getGhostCadName();
            Collection<EPMGhostResolverBase.GhostTuple> col = map.get(ghostName);
            if (col != null) {
                col.remove(tuple);
            }
            result = list.remove(tuple);
            return result;
        }

        /**
         * Read-only view over the live list, so it reflects later adds and removes.
         */
        public Collection<EPMGhostResolverBase.GhostTuple> getGhostTuples() {
            return Collections.<EPMGhostResolverBase.GhostTuple>unmodifiableCollection(list);
        }

        /**
         * Returns the live key set; removing a group while iterating over it throws a concurrent
         * modification error, which is why processOthers iterates over a copy.
         */
        public Collection<String> getGhostCADNames() {
            return map.keySet();
        }

        public Map<String, Collection<EPMGhostResolverBase.GhostTuple>> getGhostTupleMap() {
            return Collections.<String, Collection<EPMGhostResolverBase.GhostTuple>>unmodifiableMap(map);
        }

        /**
         * Returns the live group rather than a copy, or an empty immutable list for an unknown
         * name.
         */
        public Collection<EPMGhostResolverBase.GhostTuple> getGhostTuplesByGhostCadName(String ghostCadName) {
            Collection<EPMGhostResolverBase.GhostTuple> col = map.get(ghostCadName);
            return col == null ? Collections.EMPTY_LIST : col;
        }

        public int size() {
            return list.size();
        }
    }

    /**
     * Server-side policy for which ghost dependencies may be ignored. getServerResolution reads it
     * from a preference and isCanBeIgnored applies it to each tuple.
     */
    public static enum ServerResolution {

        IGNORE_OPTIONAL_DEPENDENCIES,

        IGNORE_OPTIONAL_REFERENCE_DEPENDENCIES,

        IGNORE_INTERNAL_DEPENDENCIES_ONLY,

        DO_NOT_ALLOW_IGNORE
    };

    private static final EPMLogger logger = EPMLogger.getLogger(EPMGhostResolver.class);
    private static final String RESOURCE = "wt.epm.epmResource";
    private static final String PREFERENCENAME = "/wt/epm/GhostServerResolution";
    /**
    * Link types for searching of ghost dependencies.
    */
   private Class[] links = new Class[] { EPMMemberLink.class, EPMReferenceLink.class };
   /**
    * Comma-joined link class names, built once on the first call to getLinksAsString.
    */
   private String linksAsString = null;
   private EPMWorkspace workspace;
   /**
    * Documents of the operation itself, held as query keys, references or persistent documents.
    * Because it is a set, adding the same object twice keeps one entry. The masters of these
    * documents are excluded from the where-used query.
    */
   private WTSet operationParticipants = new WTHashSet();
   /**
    * Input tuples grouped by ghost name; resolve removes every group it handles, leaving the map
    * empty once it finishes.
    */
   private GhostTupleMap ghostTuples = new GhostTupleMap();

   // Output
   // Set of ghost cad names that are used by other objects and can not be ignored at all.
   private Set<String> usedByOthers;
   // Tuples that should be resolved interactively or automatically
   private Collection<EPMGhostResolverBase.GhostTuple> attend;
   // Tuples that can be ignored
   private Collection<EPMGhostResolverBase.GhostTuple> ignore;
   // Auto resolved document -> its tuples
   private Map<EPMDocument, Collection<EPMGhostResolverBase.GhostTuple>> resolved;
   // Set of missing dependents calculated from ignored items.
   private Set<String> missingDependents = new HashSet<>();

   /**
    * The workspace supplies the container, organization and container reference that scope the
    * auto-resolution query.
    */
   public EPMGhostResolver(EPMWorkspace workspace, EPMGhostResolverDelegate inGhostResolverDelegate) {
       super(inGhostResolverDelegate);
       this.workspace = workspace;
   }

   public void addOperationParticipant(QueryKey key) {
       if (logger.isTraceEnabled()) {
           logger.trace("-- addOperationParticipant: " + key);
       }
       operationParticipants.add(key);
   }

   public void addOperationParticipant(WTReference wtRef) {
       if (logger.isTraceEnabled()) {
           logger.trace("-- addOperationParticipant: " + wtRef);
       }
       operationParticipants.add(wtRef);
   }

   /**
    * Only persistent documents are recorded; a document that is not persistent is skipped without
    * notice.
    */
   public void addOperationParticipant(EPMDocument epm) {
       if (PersistenceHelper.isPersistent(epm)) {
           if (logger.isTraceEnabled()) {
               logger.trace("-- addOperationParticipant: " + epm.getCADName());
           }
           operationParticipants.add(epm);
       }
   }

   protected WTSet getOperationParticipant() {
       return operationParticipants;
   }

   public void addGhostTuple(EPMGhostResolverBase.GhostTuple tuple) throws WTException {
       if (logger.isTraceEnabled()) {
           logger.trace("-- addGhostTuple: " + tuple);
       }
       ghostTuples.add(tuple);
   }

   protected Set<String> getUsedByOthers() {
       return usedByOthers;
   }

   protected Collection<EPMGhostResolverBase.GhostTuple> getAttend() {
       return attend;
   }

   protected Collection<EPMGhostResolverBase.GhostTuple> getIgnore() {
       return ignore;
   }

   protected Map<EPMDocument, Collection<EPMGhostResolverBase.GhostTuple>> getResolved() {
       return resolved;
   }

   protected Set<String> getMissingDependents() {
       return missingDependents;
   }

   /**
    * Allocates fresh output collections on every call, but missingDependents is created once with
    * the object and accumulates across calls. The stages must run in this order: processOthers
    * reads the usedByOthers set built by processWhereUsed, and processAutoResolve must remove its
    * groups first so they are not also sorted into attend or ignore.
    */
   protected void resolve() throws WTException {
       usedByOthers = new HashSet<>(ghostTuples.size());
       attend = new ArrayList<>(ghostTuples.size());
       ignore = new ArrayList<>(ghostTuples.size());
       resolved = new HashMap<>(ghostTuples.size());
       if (logger.isTraceEnabled()) {
           logger.trace("-- Operation participants:");
           // The trace loop casts every participant to EPMDocument. Printing tuples calls
           // toString, which asks the delegate for a user resolution if none is cached yet.
           Iterator iter = getOperationParticipant().persistableIterator();
           while (iter.hasNext()) {
               EPMDocument epm = (EPMDocument) iter.next();
               logger.trace("" + epm.getCADName() + ": ghost=" + epm.isPlaceHolder() + ", missingDependents=" + epm.isMissingDependents());
           }
           logTuples("-- Ghost tuples:", ghostTuples.getGhostTuples());
           logger.trace("====> Resolving ...");
       }
       // With no tuples the stages are skipped and all outputs stay empty.
       if (ghostTuples.size() > 0) {
           processWhereUsed();
           processAutoResolve();
           processOthers();
       }

       if (logger.isTraceEnabled()) {
           logger.trace("====> Done.");
           logTuples("-- Ghost tuples:", ghostTuples.getGhostTuples());
           logger.trace("-- Used by others:" + getUsedByOthers());
           logTuples("-- Attend:", getAttend());
           logTuples("-- Ignore:", getIgnore());
           logger.trace("-- Resolved:");
           for (Map.Entry<EPMDocument, Collection<EPMGhostResolverBase.GhostTuple>> entry : getResolved().entrySet()) {
               logTuples("- document: " + entry.getKey().getCADName(), entry.getValue());
           }
           logger.trace("-- Missing dependents:" + getMissingDependents());
       }
   }

   private void processWhereUsed() throws WTException {
       logger.trace("==> Processing where used ...");
       // A set, so a ghost name shared by several tuples is queried once.
       Collection<String> ghosts = new HashSet<>(ghostTuples.size());
       for (EPMGhostResolverBase.GhostTuple tuple : ghostTuples.getGhostTuples()) {
           if (tuple.isGhostExist()) {
               ghosts.add(tuple.getGhostCadName());
           }
       }
       if (logger.isTraceEnabled()) {
           logger.trace("-- Existing ghosts:" + ghosts);
       }
       if (ghosts.size() > 0) {
           // Exist same type link to same ghost from different object.
           for (Class linkType : links) {
               // The (p, l, g) form joins parent document p to master g through link type l. Each
               // link type gets its own query, and the names found are merged into usedByOthers.
               // For example, if a document outside the operation has a member link to the
               // existing ghost "a.prt", then "a.prt" is returned and every tuple of that ghost is
               // later attended.
               String qs = "select g.CADName "
                  + "  from wt.epm.EPMDocument p, "
                  + "       wt.epm.EPMDocumentMaster g, "
                  + "       (p, " + linkType.getName() + " l, g) "
                  + " where g.CADName in (:ghostNames) ";
               // The exclusion and its parameter are added under the same test, so the query text
               // and its parameters stay in step. Every iteration of a participant's master is
               // excluded, so the operation's own documents never count as others.
               if (operationParticipants.size() > 0) {
                   qs += " and p.mid not in (:parents) ";
               }
               Query q = new Query(qs);
               q.setParam("ghostNames", ghosts);
               if (operationParticipants.size() > 0) {
                   q.setParam("parents", EPMHelper.indexByMaster(operationParticipants).keySet());
               }
               List<String> l = q.executeList("g.CADName");
               usedByOthers.addAll(l);
           }
           if (logger.isTraceEnabled()) {
               logger.trace("-- Used by others ghosts:" + usedByOthers);
           }
       }
       if (logger.isTraceEnabled()) {
           logger.trace("==> Done.");
       }
   }

   private void processAutoResolve() throws WTException {
       logger.trace("==> Processing auto resolution ...");
       Collection<String> ghosts = new HashSet<>(ghostTuples.size());
       for (EPMGhostResolverBase.GhostTuple tuple : ghostTuples.getGhostTuples()) {
           // Only ghosts with no document in the database and an AUTO_RESOLVE answer are
           // candidates. Because the isGhostExist test comes first, the delegate is not asked
           // about existing ghosts here.
           if (!tuple.isGhostExist() && tuple.getUserResolution() == UserResolution.AUTO_RESOLVE) {
               ghosts.add(tuple.getGhostCadName());
           }
       }
       if (logger.isTraceEnabled()) {
           logger.trace("-- Not existing ghosts:" + ghosts);
       }
       if (ghosts.size() > 0) {

           // Selects iterations d of masters m named like the candidate ghosts, limited to the
           // checked-in or checked-out work state.
           StringQueryBuilder sb = new StringQueryBuilder();
           sb.addSelect("d");
           sb.addFromClass(EPMDocument.class, "d");
           sb.addFromClass(EPMDocumentMaster.class, "m");
           sb.addInCondition("m.CADName", ghosts);
           sb.addCondition("d.mid = m.id");
           sb.addCondition("d.checkoutInfo.state in ('" + WorkInProgressState.CHECKED_IN + "','" + WorkInProgressState.CHECKED_OUT + "')");

           // Skip documents that are referenced by initial check-in data
           sb.addCondition(" NOT exists( "
                          + "select init.id "
                          + " from wt.epm.workspaces.EPMInitialCheckinData init "
                          + " where d.id=init.newObjectReference.key.id )");

           // Organizational context condition
           if (CADNameNamespaceHelper.isUniqueInOrganization()) {
               // When CAD names are unique only within an organization, matches are restricted to
               // the workspace container's organization. This keeps a same-named document from
               // another organization from being picked.
               sb.addCondition("m.organization = :org");
               sb.addParameterValue("org", workspace.getContainer().getOrganization());
           }
           // PDM/Project condition
           WTContainerRef containerRef = WTContainerRef.newWTContainerRef((ObjectIdentifier) workspace.getContainerReference().getKey());
           // For a PDM container, masters that live in project containers are excluded.
           if (EPMContainerHelper.isPDMLinkContainer(containerRef)) {
               sb.addCondition("m.containerReference.key.classname not in (:classes) ");
               sb.addParameterValue("classes", EPMContainerHelper.getProjectClasses());
           }
           // The config spec filter applies to d, so only the iterations the spec selects for each
           // master are returned.
           sb.setConfigSpecAlias("d");
           sb.addConfigSpecRule("configspec(:cs)");
           sb.addParameterValue("cs", getConfigSpec(containerRef));

           List<EPMDocument> autoResolved = sb.getQuery().executeList("d");
           if (logger.isTraceEnabled()) {
               logger.trace("-- Auto resolved documents:");
               for (EPMDocument epm : autoResolved) {
                   logger.trace(epm.getCADName());
               }
           }
           // Move auto resolved tuples from ghost tuples to resolved
           for (EPMDocument epmDoc : autoResolved) {
               String ghostCADName = epmDoc.getCADName();
               Collection<EPMGhostResolverBase.GhostTuple> col = ghostTuples.remove(ghostCADName);
               resolved.put(epmDoc, col);
           }
       }
       logger.trace("==> Done.");
   }

   /**
   * Get current config spec according to product/project context/
   * @param containerRef current container
   * @return ConfigSpec
   */
  private ConfigSpec getConfigSpec(WTContainerRef containerRef) throws WTException {
      // Project containers use a sandbox config spec for that container; all others use the
      // default EPM document config spec. A property veto is rethrown as WTException.
      ConfigSpec cs;
      try {
          cs = EPMContainerHelper.isProject(containerRef) ? SandboxConfigSpec.newSandboxConfigSpec(containerRef) :
               EPMDocConfigSpec.newEPMDocConfigSpec();
      } catch (WTPropertyVetoException ex) {
          throw new WTException(ex);
      }
      return cs;
  }

   private void processOthers() throws WTException {
       logger.trace("==> Processing others ...");
       // Copied because ghostTuples.remove changes the live key set during the loop.
       Collection<String> ghosts = new ArrayList<>(ghostTuples.getGhostCADNames());
       for (String ghostCADName : ghosts) {
           Collection<EPMGhostResolverBase.GhostTuple> col = ghostTuples.remove(ghostCADName);
           if (logger.isTraceEnabled()) {
               logTuples("- ghost: " + ghostCADName, col);
           }
           // A ghost used by others is attended regardless of its tuples. Otherwise, a single
           // tuple that the user will not resolve, or that policy forbids ignoring, sends the
           // whole group to attend. A null delegate yields DO_NOT_RESOLVE, so it always forces
           // attend.
           boolean mustAttend = usedByOthers.contains(ghostCADName);
           tuplesCollectionLoop:
           for (EPMGhostResolverBase.GhostTuple tuple : col) {
               if (tuple.getUserResolution() == UserResolution.DO_NOT_RESOLVE || !isCanBeIgnored(tuple)) {
                   mustAttend = true;
                   break tuplesCollectionLoop;
               }
           }
           if (mustAttend) {
               logger.trace("-- Attend.");
               attend.addAll(col);
           } else {
               logger.trace("-- Ignore.");
               ignore.addAll(col);
               // Ignoring a group leaves each parent without that dependent, so each parent CAD
               // name is recorded; a parent shared by several ghosts appears once.
               for (EPMGhostResolverBase.GhostTuple tuple : col) {
                   missingDependents.add(tuple.getParentCadName());
               }
           }
       }
       logger.trace("==> Done.");
   }

   private boolean isCanBeIgnored(EPMGhostResolverBase.GhostTuple tuple) throws WTException {
       ServerResolution dor = getServerResolution();
       // Maps the policy to a test: DO_NOT_ALLOW_IGNORE never ignores;
       // IGNORE_OPTIONAL_DEPENDENCIES ignores non-required links;
       // IGNORE_OPTIONAL_REFERENCE_DEPENDENCIES ignores links that are both non-required and
       // references; IGNORE_INTERNAL_DEPENDENCIES_ONLY ignores internal links. For example, a
       // required internal reference is ignorable only under the last policy. The preference is
       // read again for each tuple.
       return (dor == EPMGhostResolver.ServerResolution.DO_NOT_ALLOW_IGNORE ? false :
               dor == EPMGhostResolver.ServerResolution.IGNORE_OPTIONAL_DEPENDENCIES ? !tuple.isRequired() :
                       dor
                               == EPMGhostResolver.ServerResolution
                                       .IGNORE_OPTIONAL_REFERENCE_DEPENDENCIES
                       ? (!tuple.isRequired() && tuple.isReference())
                       : (dor
                               == EPMGhostResolver.ServerResolution
                                       .IGNORE_INTERNAL_DEPENDENCIES_ONLY) ? tuple
                               .isInternal() : true);
   }

   /**
    * @return Server ghost resolution
    */
   private ServerResolution getServerResolution() {
       try {
           WTPrincipal princ = SessionHelper.manager.getPrincipal();
           WTOrganization org = princ.getOrganization();
           OrgContainer c = WTContainerHelper.service.getOrgContainer(org);
           // Reads the preference for the organization container of the session principal's
           // organization. Values are compared exactly, case included.
           String val = (String) PreferenceHelper.service.getValue(PREFERENCENAME, "WINDCHILL", c);

           if (val.compareTo("GHOST_IGNORE_OPTIONAL_DEPENDENCIES") == 0) {
               return ServerResolution.IGNORE_OPTIONAL_DEPENDENCIES;
           } else if (val.compareTo("GHOST_IGNORE_OPTIONAL_REFERENCE_DEPENDENCIES") == 0) {
               return ServerResolution.IGNORE_OPTIONAL_REFERENCE_DEPENDENCIES;
           } else if (val.compareTo("GHOST_IGNORE_INTERNAL_DEPENDENCIES_ONLY") == 0) {
               return ServerResolution.IGNORE_INTERNAL_DEPENDENCIES_ONLY;
           } else if (val.compareTo("GHOST_DO_NOT_ALLOW_IGNORE") == 0) {
               return ServerResolution.DO_NOT_ALLOW_IGNORE;
           }
       } catch (WTException e) {}
       // An unrecognized value, or a WTException during the lookup, falls back to
       // IGNORE_OPTIONAL_DEPENDENCIES.
       return ServerResolution.IGNORE_OPTIONAL_DEPENDENCIES;
   }

   /**
    * Get all links types that we are interested in.
    */
   protected Class[] getLinks() {
       // Returns the array itself, so a caller that changes an element also changes which link
       // types processWhereUsed queries.
       return links;
   }

   protected String getLinksAsString() {
       // Built once and then cached. With the two link types, the result is their fully qualified
       // class names joined by a single comma, in array order.
       if (linksAsString == null) {
           StringBuffer sb = new StringBuffer();
           for (Class link : links) {
               if (sb.length() > 0) {
                   sb.append(",");
               }
               sb.append(link.getName());
           }
           linksAsString = sb.toString();
       }
       return linksAsString;
   }

    /**
     * Create warning message for ghost created.
     * @param epm epm object
     * @throws WTException
     */
    protected void createGhostWarning(EPMDocument epm) throws WTException {
        // Both warning helpers go through createWarning and differ only in the resource key they
        // pass.
        createWarning("260", epm);
    }

    /**
     * Create warning message for resolve ghost process.
     * @param epm epm object
     * @throws WTException
     */
    protected void resolveGhostWarning(EPMDocument epm) throws WTException {
        createWarning("270", epm);
    }

    /**
     * Create warning message for ghost process.
     * @param epm epm object
     * @throws WTException
     */
    protected void createWarning(String key, EPMDocument epm) throws WTException {
        // Adds a warning whose text comes from the epm resource bundle under the given key, with
        // the CAD name as its only argument. The document is attached in a one-element list built
        // by an instance initializer.
        MessageServerHelper.addWarningMessage(
            new WTMessage(RESOURCE, key, new Object[] { epm.getCADName() }), new WTArrayList() {

                            {
                add(epm);
            }
        });
    }

    /**
     * Writes at trace and again at debug, so a message appears twice when both levels are enabled.
     */
    protected void log(String msg) {
        if (logger.isTraceEnabled()) {
            logger.trace("(ghost) " + msg);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("(ghost) " + msg);
        }
    }

    /**
     * Writes without checking the level itself; the callers in resolve and processOthers test
     * isTraceEnabled first, since each tuple's toString may call the delegate.
     */
    protected void logTuples(String title, Collection<EPMGhostResolverBase.GhostTuple> tuples) {
        logger.trace(title);
        for (EPMGhostResolverBase.GhostTuple tuple : tuples) {
            logger.trace("" + tuple);
        }
    }
}
