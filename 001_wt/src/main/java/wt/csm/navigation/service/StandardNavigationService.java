package wt.csm.navigation.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.csm.navigation.litenavigation.AbstractNavStructView;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.fc.ObjectIdentifier;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Standard implementation of the NavigationService. It keeps the structures and nodes in memory
 * and hands out copies, so a client's change reaches it only through an update.
 */
public class StandardNavigationService extends StandardManager implements NavigationService {

	static final long serialVersionUID = 1;

	private final List<AbstractNavStructView> structures = new ArrayList<>();
	/** The nodes kept, each with the identifier of its structure. */
	private final Map<AbstractNodeNodeView, ObjectIdentifier> nodes = new HashMap<>();
	private long lastId;

	public synchronized AbstractNavStructView createNavigationStructure(AbstractNavStructView structure) throws WTException {
		AbstractNavStructView kept = (AbstractNavStructView) structure.clone();
		identify(kept);
		structures.add(kept);
		return (AbstractNavStructView) kept.clone();
	}

	public synchronized AbstractNodeNodeView createNavigationNode(NavStructListView structure, AbstractNodeNodeView node) throws WTException {
		AbstractNodeNodeView kept = (AbstractNodeNodeView) node.clone();
		identify(kept);
		nodes.put(kept, structure.getObjectID());
		return (AbstractNodeNodeView) kept.clone();
	}

	public synchronized AbstractNavStructView getNavigationStructureDefaultView(NavStructListView structure) throws WTException {
		for (AbstractNavStructView kept : structures) {
			if (kept.isPersistedObjectEqual(structure))
				return (AbstractNavStructView) kept.clone();
		}
		throw new CSMClassificationNavigationException("No navigation structure " + structure.getName());
	}

	public synchronized AbstractNodeNodeView[] getNavigationStructureRootNodes(NavStructListView structure) {
		List<AbstractNodeNodeView> roots = new ArrayList<>();
		for (Map.Entry<AbstractNodeNodeView, ObjectIdentifier> entry : nodes.entrySet()) {
			if (entry.getKey().isRoot() && entry.getValue().equals(structure.getObjectID()))
				roots.add((AbstractNodeNodeView) entry.getKey().clone());
		}
		return sorted(roots);
	}

	public synchronized AbstractNodeNodeView[] getNavigationNodeChildren(AbstractNodeNodeView node) {
		List<AbstractNodeNodeView> children = new ArrayList<>();
		for (AbstractNodeNodeView kept : nodes.keySet()) {
			if (node.isParentOf(kept))
				children.add((AbstractNodeNodeView) kept.clone());
		}
		return sorted(children);
	}

	/** Keeps the node's (new) name and moves it under its (new) parent, which must be of the same structure and not below the node. */
	public synchronized AbstractNodeNodeView updateNavigationNode(IndependentNodeNodeView node) throws WTException {
		IndependentNodeNodeView kept = (IndependentNodeNodeView) find(node.getObjectID());
		if (node.getParentID() != null) {
			AbstractNodeNodeView parent = find(node.getParentID());
			if (!nodes.get(parent).equals(nodes.get(kept)))
				throw new CSMClassificationNavigationException(node.getName() + " cannot be moved to another navigation structure");
			if (parent == kept || isBelow(parent, kept))
				throw new CSMClassificationNavigationException(node.getName() + " cannot be moved below itself");
			kept.setParent((IndependentNodeNodeView) parent);
		} else {
			kept.setParent(null);
		}
		try {
			kept.setName(node.getName());
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return (AbstractNodeNodeView) kept.clone();
	}

	/** Copies the node and the nodes below it under the parent (null: at the top of the node's structure). */
	public synchronized AbstractNodeNodeView copyNavigationNode(IndependentNodeNodeView node, IndependentNodeNodeView parent) throws WTException {
		AbstractNodeNodeView source = find(node.getObjectID());
		return (AbstractNodeNodeView) copy(source, parent == null ? null : parent.getObjectID(), nodes.get(source), new java.util.HashSet<ObjectIdentifier>()).clone();
	}

	/** Copies the source and the nodes below it, leaving out the copies made so far (a copy under the source's own subtree). */
	private AbstractNodeNodeView copy(AbstractNodeNodeView source, ObjectIdentifier parentID, ObjectIdentifier structureID, java.util.Set<ObjectIdentifier> copies) throws WTException {
		IndependentNodeNodeView copy = (IndependentNodeNodeView) source.clone();
		identify(copy);
		copy.setParent(null);
		nodes.put(copy, structureID);
		copies.add(copy.getObjectID());
		if (parentID != null)
			copy.setParent((IndependentNodeNodeView) find(parentID));
		for (AbstractNodeNodeView child : getNavigationNodeChildren(source))
			if (!copies.contains(child.getObjectID()))
				copy(child, copy.getObjectID(), structureID, copies);
		return copy;
	}

	/** Deletes the node and the nodes below it. */
	public synchronized void deleteNavigationNode(IndependentNodeNodeView node) throws WTException {
		AbstractNodeNodeView kept = find(node.getObjectID());
		for (AbstractNodeNodeView child : getNavigationNodeChildren(kept))
			deleteNavigationNode((IndependentNodeNodeView) child);
		nodes.remove(kept);
	}

	/** The structure's nodes (below the given node, if any) whose name matches ("*" matches any text); nodes here carry no number, so the number chooses nothing. */
	public synchronized Vector findNavigationNodes(NavStructListView structure, String name, String number, AbstractNodeNodeView under) throws WTException {
		Vector found = new Vector();
		String pattern = name == null ? ".*" : java.util.regex.Pattern.quote(name).replace("*", "\\E.*\\Q");
		for (Map.Entry<AbstractNodeNodeView, ObjectIdentifier> entry : nodes.entrySet()) {
			AbstractNodeNodeView kept = entry.getKey();
			if (entry.getValue().equals(structure.getObjectID()) && kept.getName().matches(pattern) && (under == null || isBelow(kept, under)))
				found.addElement(kept.clone());
		}
		return found;
	}

	private boolean isBelow(AbstractNodeNodeView node, AbstractNodeNodeView above) throws WTException {
		while (!node.isRoot()) {
			node = find(node.getParentID());
			if (node.isPersistedObjectEqual(above))
				return true;
		}
		return false;
	}

	private AbstractNodeNodeView find(ObjectIdentifier oid) throws WTException {
		for (AbstractNodeNodeView kept : nodes.keySet()) {
			if (kept.getObjectID().equals(oid))
				return kept;
		}
		throw new CSMClassificationNavigationException("No navigation node " + oid);
	}

	private void identify(wt.lite.AbstractLiteObject object) throws WTException {
		try {
			object.setObjectID(ObjectIdentifier.newObjectIdentifier(object.getClass(), ++lastId));
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	private static AbstractNodeNodeView[] sorted(List<AbstractNodeNodeView> views) {
		views.sort((a, b) -> a.getName().compareTo(b.getName()));
		return views.toArray(new AbstractNodeNodeView[views.size()]);
	}
}
