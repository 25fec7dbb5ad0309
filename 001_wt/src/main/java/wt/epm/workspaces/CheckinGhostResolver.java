package wt.epm.workspaces;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.epm.EPMAuthoringAppVersion;
import wt.epm.EPMDocument;
import wt.epm.EPMGhostResolver;
import wt.epm.EPMGhostResolverBase;
import wt.epm.structure.EPMDependencyLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMReferenceType;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainer;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Ghost resolution before a workspace check-in. The placeholder (ghost) documents among the
 * objects to check in are matched with the documents of the check-in that use or reference their
 * masters; each such link is a ghost tuple. Ghosts that are ignored, or resolved to a document
 * already in the database, leave the check-in (the parents of ignored ones are marked as missing
 * dependents); ghosts that must be attended stay, so the check-in refuses them as placeholders.
 */
class CheckinGhostResolver extends EPMGhostResolver {

    private static final String[] ROLES = { "uses", "references" };

    private final Map<EPMGhostResolverBase.GhostTuple, EPMDocument> ghostOf = new HashMap<>();

    private WTSet newObjects;

    CheckinGhostResolver(EPMWorkspace workspace, EPMGhostResolverDelegate delegate) {
        super(workspace, delegate);
    }

    WTKeyedMap processGhosts(WTKeyedMap map) throws WTException {
        WTKeyedMap result = new WTKeyedHashMap();
        result.putAll(map);
        Map<Object, EPMDocument> ghosts = new HashMap<>();
        for (Iterator it = map.wtKeySet().persistableIterator(EPMDocument.class, true); it.hasNext();) {
            EPMDocument doc = (EPMDocument) it.next();
            addOperationParticipant(doc);
            if (doc.isPlaceHolder())
                ghosts.put(PersistenceHelper.getObjectIdentifier(doc.getMaster()), doc);
        }
        if (ghosts.isEmpty())
            return result;
        newObjects = EPMWorkspaceHelper.manager.getNewObjects(map.wtKeySet());
        for (Iterator it = map.wtKeySet().persistableIterator(EPMDocument.class, true); it.hasNext();) {
            EPMDocument parent = (EPMDocument) it.next();
            for (int i = 0; i < ROLES.length; i++) {
                QueryResult links = PersistenceHelper.manager.navigate(parent, ROLES[i], getLinks()[i], false);
                while (links.hasMoreElements()) {
                    EPMDependencyLink link = (EPMDependencyLink) links.nextElement();
                    EPMDocument ghost = ghosts.get(PersistenceHelper.getObjectIdentifier(link.getRoleBObject()));
                    if (ghost != null && ghost != parent) {
                        Tuple tuple = new Tuple(parent, link, ghost);
                        ghostOf.put(tuple, ghost);
                        addGhostTuple(tuple);
                    }
                }
            }
        }
        resolve();
        for (EPMGhostResolverBase.GhostTuple tuple : getIgnore())
            result.remove(ghostOf.get(tuple));
        for (Map.Entry<EPMDocument, Collection<EPMGhostResolverBase.GhostTuple>> entry : getResolved().entrySet()) {
            resolveGhostWarning(entry.getKey());
            for (EPMGhostResolverBase.GhostTuple tuple : entry.getValue())
                result.remove(ghostOf.get(tuple));
        }
        WTArrayList missing = new WTArrayList();
        for (Iterator it = result.wtKeySet().persistableIterator(EPMDocument.class, true); it.hasNext();) {
            EPMDocument parent = (EPMDocument) it.next();
            if (getMissingDependents().contains(parent.getCADName()) && !parent.isMissingDependents()) {
                try {
                    parent.setMissingDependents(true);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                missing.add(parent);
            }
        }
        if (!missing.isEmpty())
            PersistenceHelper.manager.modify(missing);
        return result;
    }

    /** One link from a document of the check-in to the master of a ghost. */
    private class Tuple extends EPMGhostResolverBase.GhostTuple {
        private final EPMDocument parent;
        private final EPMDependencyLink link;
        private final EPMDocument ghost;

        Tuple(EPMDocument parent, EPMDependencyLink link, EPMDocument ghost) {
            this.parent = parent;
            this.link = link;
            this.ghost = ghost;
        }

        public String getUniqueId() {
            return String.valueOf(link.getUniqueLinkID());
        }

        public boolean isReference() {
            return link instanceof EPMReferenceLink;
        }

        public boolean isRequired() {
            return link.isRequired();
        }

        protected EPMReferenceType getReferenceType() {
            return link instanceof EPMReferenceLink ? ((EPMReferenceLink) link).getReferenceType() : null;
        }

        public String getParentCadName() {
            return parent.getCADName();
        }

        public boolean isParentMissingDependents() {
            return parent.isMissingDependents();
        }

        public EPMAuthoringAppVersion getAuthoringAppVersion() {
            return parent.getAuthoringAppVersion();
        }

        public TypeDefinitionReference getTypeDefinitionReference() {
            return parent.getTypeDefinitionReference();
        }

        public WTContainer getParentContainer() {
            return parent.getContainer();
        }

        public String getGhostCadName() {
            return ghost.getCADName();
        }

        /** A ghost exists in the database once it was checked in, i.e. it is no new object of the workspace. */
        public boolean isGhostExist() {
            return !newObjects.contains(ghost);
        }
    }
}
