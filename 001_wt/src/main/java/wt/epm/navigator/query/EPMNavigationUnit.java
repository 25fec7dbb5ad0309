/*
 * Holds one parent-to-child step of a navigation result as a set of ResultGraph elements: the
 * parent and child nodes, the edges between them and any path segments on those edges. Lookups
 * turn a persistable into its element through the underlying graph, keeping it only if this unit
 * holds it. When the child node wraps an iteration, its master is added as a synthetic node
 * between the parent and the child. Queries on tags, filter status and relations go through that
 * lookup and then delegate to the element. The element set is filled by the constructor and can
 * later grow through addSubstitutePath.
 */
package wt.epm.navigator.query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wt.epm.navigator.query.ResultGraph.Edge;
import wt.epm.navigator.query.ResultGraph.Element;
import wt.epm.navigator.query.ResultGraph.Node;
import wt.epm.navigator.query.ResultGraph.PathSegment;
import wt.epm.occurrence.EPMPathToOccurrence;
import wt.epm.structure.EPMMemberLink;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.filter.FilteredStatus;
import wt.navigation.FilteredStatusDetails;
import wt.navigation.NavigationTag;
import wt.navigation.NavigationUnit;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;

/**
 * Parent and child must be non-null, since equality checks, graph access and output all
 * dereference them without a null check.
 */
public class EPMNavigationUnit implements NavigationUnit {

    private static final long serialVersionUID = 6309312816886251196L;

    /**
     * Membership in this set decides which graph elements count as part of the unit; getElement
     * rejects any graph element not contained here.
     */
    private Set<Element> elements;

    private Node parent;
    private Node child;

    /**
     * Edges must not be null while paths may be; for example 3 edges and no paths give an initial
     * capacity of 3 + 0 + 2 = 5, where the 2 covers the parent and child.
     */
    public EPMNavigationUnit(Node parent, Node child, Set<Edge> edges, Set<PathSegment> paths) throws WTException {
	this.parent = parent;
	this.child = child;
	this.elements = new HashSet<>( edges.size() + (null == paths ? 0 : paths.size()) + 2 );
	this.elements.addAll(edges);
	if (null != paths) {
	    this.elements.addAll(paths);
	}
	this.elements.add(parent);
	this.elements.add(child);

	this.validate();
    }

    /**
     * Leaves every field null, so any method that reaches parent, child or elements throws
     * NullPointerException until the fields are set some other way.
     */
    public EPMNavigationUnit() {
    }

    /**
     * Callers get a read-only view, so additions must go through methods of this class such as
     * addSubstitutePath.
     */
    protected Set<Element> getElements() {
	return Collections.unmodifiableSet(elements);
    }

    protected Node getParent() {
	return parent;
    }

    protected Node getChild() {
	return child;
    }

    protected boolean isParent(Node node) {
	return parent.equals(node);
    }

    protected boolean isChild(Node node) {
	return child.equals(node);
    }

    /**
     * The graph is reached through the parent node, so every element of this unit is assumed to
     * belong to the parent's graph.
     */
    private ResultGraph getUnderlyingGraph() {
	return parent.getGraph();
    }

    private void validate() throws WTException {
    }

    /**
     * Draws the parent, then each edge with its path occurrences indented beneath it, then the
     * child, as a text tree; for an empty unit the extra bar line keeps the parent and child two
     * rows apart.
     */
    @Override
    public String toString() {
	StringBuilder buffer = new StringBuilder();

	buffer.append("\n");
	buffer.append(parent.getDescription())
	.append(parent.tagsToString(" tags: ")).append("\n");

	// Sort out ResultGraph.Edges and ResultGraph.PathSegments for output
	Set<Edge> edges = getElements(Edge.class);
	// Groups path segments under their edges so each one prints beneath its own edge; edges with
	// no entry print no path lines.
	Map<Edge, Set<PathSegment>> pathsForEdge = PathSegment.sortByEdge(getElements(PathSegment.class));

	for (Edge edge : edges) {
	    buffer.append("  |\n"
		    + "  |-- ")
		    .append(edge.getDescription())
		    .append(edge.tagsToString(" tags: "))
		    .append("\n");

	    // Output path occurrences if any
	    Set<PathSegment> paths = pathsForEdge.get(edge);
	    if (null != paths) {
		for (PathSegment path : paths) {
		    buffer.append("  |     |\n"
			    + "  |     |-- PathOcc: ")
			    .append(path.getDescription())
			    .append(path.tagsToString(" tags: "))
			    .append("\n");
		}
	    }
	}
	// With no edges, one more connector line is added, so the parent and child are still joined by
	// two bar lines.
	if (edges.isEmpty()) {
	    buffer.append("  |\n");
	}
	buffer.append("  |\n");

	buffer.append(child.getDescription())
	.append(child.tagsToString(" tags: ")).append("\n");

	return buffer.toString();
    }

    /**
     * Numbers units from 1 in iteration order; every unit must be an EPMNavigationUnit or the cast
     * throws ClassCastException.
     */
    public static void debug(EPMLogger logger, Collection<? extends NavigationUnit> units) {
	int i = 1;
	for (NavigationUnit unit : units) {
	    logger.debug("---------- Unit #" + i++ + " ----------");
	    ((EPMNavigationUnit) unit).debug(logger);
	}
    }

    /**
     * Logs the same tree as toString, one debug call per line, with a blank line before and after
     * it.
     */
    public void debug(EPMLogger logger) {
	logger.debug("");
	logger.debug(parent.getDescription()
		+ parent.tagsToString(" tags: "));

	// Sort out ResultGraph.Edges and ResultGraph.PathSegments for output
	Set<Edge> edges = getElements(Edge.class);
	Map<Edge, Set<PathSegment>> pathsForEdge = PathSegment.sortByEdge(getElements(PathSegment.class));

	for (Edge edge : edges) {
	    logger.debug("  |");
	    logger.debug("  |-- "
		    + edge.getDescription()
		    + edge.tagsToString(" tags: "));

	    // Output path occurrences if any
	    Set<PathSegment> paths = pathsForEdge.get(edge);
	    if (null != paths) {
		for (PathSegment path : paths) {
		    logger.debug("  |     |");
		    logger.debug("  |     |-- PathOcc: "
			    + path.getDescription()
			    + path.tagsToString(" tags: "));
		}
	    }
	}
	if (edges.isEmpty()) {
	    logger.debug("  |");
	}
	logger.debug("  |");

	logger.debug(child.getDescription()
		+ child.tagsToString(" tags: "));

	logger.debug("");
    }

    /**
     * Picks elements by runtime class, including subclasses, and returns a new mutable set, so
     * changes to the result do not affect the unit.
     */
    protected <T extends Element> Set<T> getElements(Class<T> type) {
	Set<T> desired = new HashSet<>();
	for (Element elem : elements) {
	    if (type.isInstance(elem)) {
		desired.add(type.cast(elem));
	    }
	}

	return desired;
    }

    /**
     * Returns the persistable behind the parent node, which matches the first unit element used by
     * hasParents and getParents.
     */
    @Override
    public Persistable getStartNode() {
	return parent.getUnderlyingObject();
    }

    @Override
    public Persistable getEndNode() {
	return child.getUnderlyingObject();
    }

    /**
     * Resolves an object to its element in this unit, or null if the graph has none or it lies
     * outside the unit; the child's master always resolves to a new MasterNode.
     */
    private Element getElement(Object object) {
	// The master check comes first because the master is not itself a graph element and would
	// otherwise resolve to null.
	if (isChildMaster(object)) {
	    return new MasterNode(child);
	}
	Element elem = getUnderlyingGraph().getElement(object);
	return null != elem && elements.contains(elem) ? elem : null;
    }

    /**
     * An unknown object gives an empty set rather than null, so hasChildren is false for objects
     * outside the unit.
     */
    private Set<? extends Element> getChildren(Object object) {
	Element elem = getElement(object);
	Set<? extends Element> result = null != elem ? elem.getChildren(this) : Collections.<Element> emptySet();
	// When the edge points at the child's master rather than the iteration, the child node in the
	// result is swapped for its MasterNode, so navigation runs edge, master, iteration.
	if (isIterationToMasterLink(elem)) {
	    result = replaceChildWithMaster(result);
	}

	return result;
    }

    private Set<? extends Element> getParents(Object object) {
	Element elem = getElement(object);
	// The child iteration reports its master as its only parent, which pairs with the swap made in
	// getChildren.
	if (child.equals(elem)) {
	    return Collections.<Element> singleton(new MasterNode(child));
	}
	return null != elem ? elem.getParents(this) : Collections.<Element> emptySet();
    }

    /**
     * Compares the object's identifier with the key of the child's master reference; false
     * whenever the object is not Mastered or the child is not an iteration.
     */
    private boolean isChildMaster(Object object) {
	if (object instanceof Mastered && child.getUnderlyingObject() instanceof Iterated) {
	    ObjectIdentifier childMasterId = (ObjectIdentifier) ((Iterated) child.getUnderlyingObject()).getMasterReference().getKey();
	    return childMasterId.equals(PersistenceHelper.getObjectIdentifier((Mastered) object));
	}
	return false;
    }

    /**
     * Returns the input set unchanged when the child is absent; otherwise it builds a copy with
     * just the child node replaced.
     */
    private Set<? extends Element> replaceChildWithMaster(Set<? extends Element> children) {
	if (!children.contains(child)) {
	    return children;
	}

	Set<Element> replaced = new HashSet<>(children.size());
	for (Element elem : children) {
	    replaced.add(child.equals(elem) ? new MasterNode(child) : elem);
	}

	return replaced;
    }

    /**
     * Only edges with an underlying object qualify, and that object is taken to be a BinaryLink.
     */
    private boolean isIterationToMasterLink(Element element) {
	if (element instanceof Edge && element.hasUnderlyingObject() && (child.getUnderlyingObject() instanceof Iterated)) {
	    BinaryLink link = (BinaryLink) ((Edge) element).getUnderlyingObject();
	    ObjectReference childMasterRef = ((Iterated) child.getUnderlyingObject()).getMasterReference();

	    // Role B is the link's target side, so a match means the link is modeled to the child's
	    // master and not to a specific iteration.
	    return link.getRoleBObjectRef().equals(childMasterRef);
	}
	return false;
    }

    /**
     * Walks the same master substitution as getChildren, so an iteration-to-master edge reports a
     * child even though the graph links it to the iteration.
     */
    public boolean hasChildren(Object object) {
	return !getChildren(object).isEmpty();
    }

    @Override
    public boolean hasParents(Object object) {
	return !getParents(object).isEmpty();
    }

    /**
     * Works on the whole element set, so the parent, child, edges and path segments all take part.
     */
    @Override
    public <T> Set<T> getElements(Class<T> type, boolean includeSubtypes) {
	return filter(elements, type, includeSubtypes);
    }

    /**
     * Narrows by filter status first, then by type, through the four-argument filter.
     */
    public <T> Set<T> getElements(Class<T> type, boolean includeSubtypes, FilteredStatus minFilteredStatus) {
	return filter(elements, type, includeSubtypes, minFilteredStatus);
    }

    /**
     * Returns the underlying objects of the parents of the given object that
     * match the given type.
     *
     * @param object
     * @param type
     * @param includeSubtypes
     * @return Set of retrieved parent objects.
     */
    public <T> Set<T> getParents(Object object, Class<T> type, boolean includeSubtypes) {
	return filter(getParents(object), type, includeSubtypes);
    }

    public <T> Set<T> getParents(Object object, Class<T> type, boolean includeSubtypes, FilteredStatus minFilteredStatus) {
	return filter(getParents(object), type, includeSubtypes, minFilteredStatus);
    }

    /**
     * Returns the underlying objects of the children of the given object that
     * match the given type.
     *
     * @param object
     * @param type
     * @param includeSubtypes
     * @return Set of retrieved child objects.
     */
    public <T> Set<T> getChildren(Object object, Class<T> type, boolean includeSubtypes) {
	return filter(getChildren(object), type, includeSubtypes);
    }

    public <T> Set<T> getChildren(Object object, Class<T> type, boolean includeSubtypes, FilteredStatus minFilteredStatus) {
	return filter(getChildren(object), type, includeSubtypes, minFilteredStatus);
    }

    /**
     * Given an object, return true if an update is allowed for this object given
     * the minimum status.
     *
     * @param object
     * @param minStatus
     * @return boolean
     */
    public boolean isUpdateAllowed(Object object, FilteredStatus minStatus) {
	// Expects an object that resolves to an element of this unit, since getElement yields null
	// otherwise; the same holds for the status and marking queries below.
	return getElement(object).isUpdateAllowed(minStatus);
    }

    /**
     * Returns the FilteredStatus of the specified object.
     *
     * @param object
     * @return FilteredStatus
     */
    @Override
    public FilteredStatus getFilteredStatus(Object object) {
	return getElement(object).getFilteredStatus();
    }

    public boolean hasTags(Object object) {
	// The child's master is mapped to the child node itself here, not to a MasterNode, so the
	// master and iteration share one tag set.
	Element element = isChildMaster(object) ? getChild() : getElement(object);
	return null != element ? element.hasTags() : false;
    }

    @Override
    public <T extends NavigationTag> Set<T> getTags(Object object, Class<T> type, boolean includeSubtypes) {
	Element element = isChildMaster(object) ? getChild() : getElement(object);
	if (null == element) {
	    return Collections.<T> emptySet();
	}
	return filterByType(element.getTags(), type, includeSubtypes);
    }

    @Override
    public boolean addTag(Object object, NavigationTag tag) {
	Element element = isChildMaster(object) ? getChild() : getElement(object);
	return null != element ? element.addTag(tag) : false;
    }

    @Override
    public boolean removeTag(Object object, NavigationTag tag) {
	Element element = isChildMaster(object) ? getChild() : getElement(object);
	return null != element ? element.removeTag(tag) : false;
    }

    public boolean isMarkedAsRetain(Object object) {
	return getElement(object).isMarkedAsRetain();
    }

    public boolean isMarkedAsTraverse(Object object) {
	return getElement(object).isMarkedAsTraverse();
    }

    public boolean isMarkedAsFiltered(Object object) {
	return getElement(object).isMarkedAsFiltered();
    }

    public FilteredStatusDetails getFilteredStatusDetails(Object object) {
	return getElement(object).getFilteredStatusDetails();
    }

    /**
     * Returns whatever the element reports as the result of storing the status and its details.
     */
    @Override
    public boolean setFilteredStatus(Object object, FilteredStatus status, FilteredStatusDetails details) {
	return getElement(object).setFilteredStatus(status, details);
    }

    /**
     * Delegates to getChildren(Object,Class,boolean).
     *
     * @param object
     * @return Set
     */
    @Override
    public <T> Set<T> getChildrn(Object object, Class<T> type, boolean includeSubtypes) {
	return getChildren(object, type, includeSubtypes);
    }

    /**
     * Delegates to getChildren(Object,Class,boolean,FilteredStatus).
     *
     * @param object
     * @return Set
     */
    public <T> Set<T> getChildrn(Object object, Class<T> type, boolean includeSubtypes, FilteredStatus minFilteredStatus) {
	return getChildren(object, type, includeSubtypes, minFilteredStatus);
    }

    /**
     * Delegates to getParents(Object,Class,boolean).
     *
     * @param object
     * @return Set
     */
    @Override
    public <T> Set<T> getParnts(Object object, Class<T> type, boolean includeSubtypes) {
	return getParents(object, type, includeSubtypes);
    }

    /**
     * Delegates to getParents(Object,Class,boolean,FilteredStatus).
     *
     * @param object
     * @return Set
     */
    public <T> Set<T> getParnts(Object object, Class<T> type, boolean includeSubtypes, FilteredStatus minFilteredStatus) {
	return getParents(object, type, includeSubtypes, minFilteredStatus);
    }

    /**
     * Keeps elements whose status compares strictly above the given status; an element whose
     * status equals it is dropped.
     */
    private Set<? extends Element> filter(Set<? extends Element> elements, FilteredStatus maxFilteredStatus) {
	Set<Element> set = new HashSet<>(elements.size());
	for (Element elem : elements) {
	    // The test depends on FilteredStatus ordering: if A sorts before B, passing A keeps B
	    // elements but not A elements.
	    if (elem.getFilteredStatus().compareTo(maxFilteredStatus) > 0) {
		set.add(elem);
	    }
	}
	return set;
    }

    /**
     * Returns underlying objects, not elements; elements without an underlying object are skipped.
     */
    private <T> Set<T> filter(Set<? extends Element> elements, Class<T> type, boolean includeSubtypes) {
	Set<T> result = new HashSet<>(elements.size());
	for (Element elem : elements) {
	    if (elem.hasUnderlyingObject()) {
		Object object = elem.getUnderlyingObject();
		// An object whose class is exactly the type always passes; objects of a subclass pass only
		// when includeSubtypes is true.
		if (type.isInstance(object) && includeSubtypes || type.equals(object.getClass())) {
		    result.add(type.cast(object));
		}
	    }
	}
	return result;
    }

    /**
     * Status is applied first, so type matching only sees elements that passed the status test.
     */
    private <T> Set<T> filter(Set<? extends Element> elements, Class<T> type, boolean includeSubtypes, FilteredStatus minFilteredStatus) {
	return filter(filter(elements, minFilteredStatus), type, includeSubtypes);
    }

    /**
     * Same class test as filter, applied directly to the given objects instead of to underlying
     * objects of elements.
     */
    private <T> Set<T> filterByType(Set<? extends Object> objects, Class<T> type, boolean includeSubtypes) {
	Set<T> result = new HashSet<>(objects.size());
	for (Object object : objects) {
	    if (type.isInstance(object) && includeSubtypes || type.equals(object.getClass())) {
		result.add(type.cast(object));
	    }
	}
	return result;
    }

    /**
     * Derive a new substitute path occurrence from this result graph unit.
     * Assumes the underlying graph holds a path segment for the source path
     * occurrence. Otherwise, this method will most likely throw a
     * NullPointerException.
     *
     * @param source
     *            Source path occurrence.
     * @param subLink
     *            Substitute member link.
     * @return Substitute path occurrence derived from source.
     * @throws WTException
     */
    public EPMPathToOccurrence addSubstitutePath(EPMPathToOccurrence source, EPMMemberLink subLink) throws WTException {
	// Path occurrence marks "substitute" as negative path number
	SubstitutePathOccurrence subPath = SubstitutePathOccurrence.newSubstitutePathOccurrence((PathOccurrence) source, subLink, source.getPathID() * -1L);
	// The new segment is created in the shared graph and then added to this unit, so later lookups
	// of the substitute path resolve here.
	PathSegment subPathSegment = getUnderlyingGraph().createPathSegment(subPath);
	// This adds to the live set the constructor built; the view from getElements reflects the
	// addition.
	elements.add(subPathSegment);

	/*
	 * Reattach the new path segment to the hidden parent of the original
	 * segment, if any.
	 */
	if (null == source.getSubPathToOccurrence()) {
	    // The cast assumes the graph maps the source path to a PathSegment; a missing entry makes
	    // the next call throw NullPointerException.
	    PathSegment sourceSegment = (PathSegment) getUnderlyingGraph().getElement(source);
	    PathSegment parent = sourceSegment.getParent();
	    // Only a hidden parent is reused; a visible parent or none leaves the new segment without
	    // a parent.
	    if (null != parent && parent.isHidden()) {
		subPathSegment.setParent(parent);
	    }
	}

	return subPath;
    }

    /**
     * Wraps a node to stand for the master of its iteration, forwarding status, retain and
     * traverse queries to the wrapped node.
     */
    private static class MasterNode extends Element {

	private Node node;

	public MasterNode(Node node) {
	    this.node = node;
	}

	/**
	 * Returns the wrapped iteration node, so navigating down from the master always reaches
	 * exactly that iteration.
	 */
	@Override
	public Set<? extends Element> getChildren(EPMNavigationUnit unit) {
	    return Collections.<Element> singleton(node);
	}

	@Override
	public Set<? extends Element> getParents(EPMNavigationUnit unit) {
	    return node.getParents(unit);
	}

	/**
	 * The wrapped node's object must be an Iterated, as it is when the master check in the outer
	 * class passed.
	 */
	@Override
	public Object getUnderlyingObject() {
	    return ((Iterated) node.getUnderlyingObject()).getMaster();
	}

	@Override
	public FilteredStatus getFilteredStatus() {
	    return node.getFilteredStatus();
	}

	@Override
	public FilteredStatusDetails getFilteredStatusDetails() {
	    return node.getFilteredStatusDetails();
	}

	@Override
	public boolean isFiltered() {
	    return node.isFiltered();
	}

	@Override
	public boolean retain() {
	    return node.retain();
	}

	@Override
	public boolean traverse() {
	    return node.traverse();
	}

	@Override
	public ResultGraph getGraph() {
	    return node.getGraph();
	}

	@Override
	public String toString() {
	    StringBuilder buffer = new StringBuilder();
	    buffer.append("MasterNode: ").append(node);

	    return buffer.toString();
	}

	@Override
	public String getDescription() {
	    StringBuilder buffer = new StringBuilder();

	    buffer.append(EPMLogHelper.toString(getUnderlyingObject()));

	    return buffer.toString();
	}

    }

    /**
     * Both hooks throw, so serializing or deserializing a unit always fails with IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
	throw new IOException("Serialization of this class is not supported");
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	throw new IOException("Serialization of this class is not supported");
    }

}
