// Stand-in for the platform's helper that runs dependency navigations.
package wt.navigation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.fc.BinaryLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.filter.FilteredStatus;
import wt.occurrence.PathToOccurrence;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

public class DependencyHelper implements PathFinder {

    private final List<NavigationUnit> units = new ArrayList<>();
    private final List<Path> paths = new ArrayList<>();

    /**
     * Navigates the request at once: from each seed down its links (member links: parent document
     * to child master), each master resolved to its iteration by the request's config specs (the
     * latest iteration without), level by level to the request's depth. Each parent and child make
     * one navigation unit, holding the links and the occurrence paths of the child.
     */
    public DependencyHelper(CADRequest request) throws WTException {
        Class linkClass;
        try {
            linkClass = Class.forName(request.links.linkClass, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new WTException(e);
        }
        List specs = request.navigationCriteria == null ? null : request.navigationCriteria.getConfigSpecs();
        ConfigSpec spec = specs == null || specs.isEmpty() ? new LatestConfigSpec() : (ConfigSpec) specs.get(0);
        for (Iterator seeds = request.seeds.persistableIterator(); seeds.hasNext();) {
            Persistable seed = (Persistable) seeds.next();
            expand(seed, null, ObjectReference.newObjectReference(seed), linkClass, spec, request.depth);
        }
    }

    private void expand(Persistable parent, Path parentPath, WTReference root, Class linkClass, ConfigSpec spec, int depth) throws WTException {
        if (depth == 0) {
            return;
        }
        Map<Persistable, Unit> byChild = new HashMap<>();
        QueryResult links = PersistenceHelper.manager.navigate(parent, BinaryLink.ROLE_BOBJECT_ROLE, linkClass, false);
        while (links.hasMoreElements()) {
            BinaryLink link = (BinaryLink) links.nextElement();
            Persistable master = link.getRoleBObject();
            QueryResult iterations = master instanceof Mastered ? ConfigHelper.service.filteredIterationsOf((Mastered) master, spec) : null;
            if (iterations == null || !iterations.hasMoreElements()) {
                continue;
            }
            Persistable child = (Persistable) iterations.nextElement();
            Unit unit = byChild.get(child);
            if (unit == null) {
                byChild.put(child, unit = new Unit(parent, child));
                units.add(unit);
            }
            Path path = new Path(root, parentPath, (String) property(link, "getUniqueNDId"), (Integer) property(link, "getIdentifier"));
            paths.add(path);
            unit.add(link, path);
            expand(child, path, root, linkClass, spec, depth - 1);
        }
    }

    private static Object property(Object object, String getter) {
        try {
            Method m = object.getClass().getMethod(getter);
            return m.invoke(object);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public NavigationUnit[] getCollectedNavigationUnits() {
        return units.toArray(new NavigationUnit[0]);
    }

    /** One graph per navigated step, its end node the child. */
    public NavigatedGraph[] getCollectedNavigatedGraphs() {
        NavigatedGraph[] graphs = new NavigatedGraph[units.size()];
        for (int i = 0; i < graphs.length; i++) {
            graphs[i] = new NavigatedGraph(units.get(i).getEndNode());
        }
        return graphs;
    }

    /** Whether the object is the parent node of a navigated step. */
    public boolean isParent(Persistable object) {
        for (NavigationUnit unit : units) {
            if (unit.getStartNode().equals(object)) {
                return true;
            }
        }
        return false;
    }

    /** The navigated steps that lead to the object (their start nodes are its parents). */
    public NavigationUnit[] getParents(Persistable child) {
        List<NavigationUnit> parents = new ArrayList<>();
        for (NavigationUnit unit : units) {
            if (unit.getEndNode().equals(child)) {
                parents.add(unit);
            }
        }
        return parents.toArray(new NavigationUnit[0]);
    }

    /** The collected paths whose unique ND ids are the given sequence. */
    public List getPathToOccurrencesByNDIdentifiers(String[] ndIds) {
        return getPathToOccurrenceByOccurrenceIdentifier(ndIds, false);
    }

    /** The collected paths whose unique ND ids are the given ones, or (partial) end with them. */
    public List getPathToOccurrenceByOccurrenceIdentifier(String[] ndIds, boolean partial) {
        List<PathToOccurrence> found = new ArrayList<>();
        for (Path path : paths) {
            String[] ids = path.getUniqueNDIdSequence();
            if (Arrays.equals(ids, ndIds) || partial && ids.length >= ndIds.length
                    && Arrays.equals(Arrays.copyOfRange(ids, ids.length - ndIds.length, ids.length), ndIds)) {
                found.add(path);
            }
        }
        return found;
    }

    /** The unit that holds the path. */
    public NavigationUnit getNavigationUnitByPathToOccurrence(PathToOccurrence path) {
        for (NavigationUnit unit : units) {
            if (unit.hasParents(path)) {
                return unit;
            }
        }
        return null;
    }

    /** One parent and child of the navigation, with the links between them and the child's paths. */
    static class Unit implements NavigationUnit {
        private final Persistable start;
        private final Persistable end;
        private final Set<Object> elements = new LinkedHashSet<>();
        private final Map<Object, Set<Object>> children = new HashMap<>();
        private final Map<Object, Set<Object>> parents = new HashMap<>();
        private final Map<Object, FilteredStatus> statuses = new HashMap<>();
        private final Map<Object, Set<NavigationTag>> tags = new HashMap<>();

        Unit(Persistable start, Persistable end) {
            this.start = start;
            this.end = end;
        }

        void add(Object link, Object path) {
            elements.add(link);
            elements.add(path);
            children.computeIfAbsent(link, k -> new LinkedHashSet<>()).add(path);
            parents.computeIfAbsent(path, k -> new LinkedHashSet<>()).add(link);
        }

        public Persistable getStartNode() {
            return start;
        }

        public Persistable getEndNode() {
            return end;
        }

        public boolean hasParents(Object object) {
            return parents.containsKey(object);
        }

        public <T> Set<T> getElements(Class<T> type, boolean includeSubtypes) {
            return select(elements, type, includeSubtypes);
        }

        public <T> Set<T> getChildrn(Object object, Class<T> type, boolean includeSubtypes) {
            return select(children.get(object), type, includeSubtypes);
        }

        public <T> Set<T> getParnts(Object object, Class<T> type, boolean includeSubtypes) {
            return select(parents.get(object), type, includeSubtypes);
        }

        @SuppressWarnings("unchecked")
        private static <T> Set<T> select(Set<?> from, Class<T> type, boolean includeSubtypes) {
            Set<T> selected = new LinkedHashSet<>();
            if (from != null) {
                for (Object o : from) {
                    if (includeSubtypes ? type.isInstance(o) : o.getClass() == type) {
                        selected.add((T) o);
                    }
                }
            }
            return selected;
        }

        public FilteredStatus getFilteredStatus(Object object) {
            return statuses.getOrDefault(object, FilteredStatus.NOT_FILTERED);
        }

        public boolean setFilteredStatus(Object object, FilteredStatus status, FilteredStatusDetails details) {
            return statuses.put(object, status) != status;
        }

        @SuppressWarnings("unchecked")
        public <T extends NavigationTag> Set<T> getTags(Object object, Class<T> type, boolean includeSubtypes) {
            return select(tags.get(object), type, includeSubtypes);
        }

        public boolean addTag(Object object, NavigationTag tag) {
            return tags.computeIfAbsent(object, k -> new LinkedHashSet<>()).add(tag);
        }

        public boolean removeTag(Object object, NavigationTag tag) {
            return tags.containsKey(object) && tags.get(object).remove(tag);
        }

        @Override
        public String toString() {
            return start + " -> " + end;
        }
    }

    /** An occurrence path: the root and the unique ND ids (and component ids) of the links down to the occurrence. */
    static class Path implements EPMPathToOccurrence {
        private static final long serialVersionUID = 1L;
        private WTReference root;
        private Path parent;
        private String ndId;
        private Integer componentId;

        public Path() {
        }

        Path(WTReference root, Path parent, String ndId, Integer componentId) {
            this.root = root;
            this.parent = parent;
            this.ndId = ndId;
            this.componentId = componentId;
        }

        public WTReference getRoot() {
            return root;
        }

        public String getUniqueNDId() {
            return ndId;
        }

        public String[] getUniqueNDIdSequence() {
            List<String> ids = new ArrayList<>();
            for (Path p = this; p != null; p = p.parent) {
                ids.add(0, p.ndId);
            }
            return ids.toArray(new String[0]);
        }

        public long getComponentId() {
            return componentId == null ? 0 : componentId;
        }

        public long[] getComponentIdSequence() {
            List<Long> ids = new ArrayList<>();
            for (Path p = this; p != null; p = p.parent) {
                ids.add(0, p.getComponentId());
            }
            return ids.stream().mapToLong(Long::longValue).toArray();
        }

        public boolean isSubstitute() {
            return false;
        }

        public String getOccID() {
            return ndId;
        }

        public String[] getOccIDSequence() {
            return getUniqueNDIdSequence();
        }

        public long getPathID() {
            return Arrays.hashCode(getUniqueNDIdSequence());
        }

        public PathToOccurrence getSubPathToOccurrence() {
            return parent;
        }

        public String getConceptualClassname() {
            return getClass().getName();
        }

        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(root);
            out.writeObject(parent);
            out.writeObject(ndId);
            out.writeObject(componentId);
        }

        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            root = (WTReference) in.readObject();
            parent = (Path) in.readObject();
            ndId = (String) in.readObject();
            componentId = (Integer) in.readObject();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Path && root.equals(((Path) o).root) && Arrays.equals(getUniqueNDIdSequence(), ((Path) o).getUniqueNDIdSequence());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(getUniqueNDIdSequence());
        }

        @Override
        public String toString() {
            return String.join("|", getUniqueNDIdSequence());
        }
    }
}
